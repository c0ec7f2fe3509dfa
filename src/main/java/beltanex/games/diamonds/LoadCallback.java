/*
 * Callback with one method, which takes the BillingResult of a setup check or of a consume.
 */
package beltanex.games.diamonds;

/**
 * Told when billing setup was checked, or when one purchase was consumed.
 */
public interface LoadCallback {
	void onSetupChecked(BillingResult result);
}
