/*
 * Callback passed to the inventory query. It works only through fields and methods of the
 * GameActivity it was built with.
 */
package beltanex.games.diamonds;

/**
 * The owned purchases were loaded: they become the activity's catalog and are applied.
 */
final class StateCallbackImpl implements StateCallback {
	private final GameActivity activity;

	StateCallbackImpl(GameActivity activity) {
		this.activity = activity;
	}

	public void onInventoryLoaded(BillingResult result, Inventory inventory) {
		// A null billingHelper or a failed query drops the result, and the previous catalog stays
		// in place.
		if (activity.billingHelper == null || result.isFailure())
			return;
		activity.catalog = inventory;
		activity.consumePurchases();
	}
}
