/*
 * Callback with one method, which takes the BillingResult of an inventory query and the Inventory
 * it produced.
 */
package beltanex.games.diamonds;

/**
 * Told when the owned purchases were loaded.
 */
public interface StateCallback {
	void onInventoryLoaded(BillingResult result, Inventory inventory);
}
