/*
 * Callback with one method, which takes the BillingResult and the ProductInfo parsed from the
 * service's answer.
 */
package beltanex.games.diamonds;

/**
 * Told when a purchase ends; product is null when it failed before the service answered.
 */
public interface PurchaseCallback {
	void onPurchaseResult(BillingResult result, ProductInfo product);
}
