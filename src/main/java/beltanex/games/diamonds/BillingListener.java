/*
 * Reacts to the end of billing setup by reporting it to the activity's load listener and, on
 * success, querying owned purchases on a new thread that reports to the state listener.
 */
package beltanex.games.diamonds;

/**
 * Billing setup finished: on success the owned purchases are loaded and handed to the
 * activity's state listener; a failure leaves the game running without purchases.
 */
public final class BillingListener {
	private final GameActivity activity;

	public BillingListener(GameActivity activity) {
		this.activity = activity;
	}

	public void onSetupFinished(BillingResult result) {
		// The load listener hears about setup first, whether it succeeded or not.
		activity.loadListener.onSetupChecked(result);
		final BillingHelper helper = activity.billingHelper;
		if (result.isFailure() || helper == null)
			return;
		new Thread() {
			public void run() {
				try {
					// If another async operation holds the slot this throws; the catch then
					// reports the same -1001 error as a failed query.
					helper.flagStartAsync("refresh inventory");
					Inventory inventory = helper.queryInventory();
					helper.flagEndAsync();
					activity.stateListener.onInventoryLoaded(new BillingResult(0, "Inventory refresh successful."), inventory);
				} catch (Exception e) {
					helper.flagEndAsync();
					activity.stateListener.onInventoryLoaded(new BillingResult(-1001, "Error refreshing inventory (querying owned items)."), null);
				}
			}
		}.start();
	}
}
