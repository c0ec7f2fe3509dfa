/*
 * Receives the billing setup result, reading its success flag only while the activity still has a
 * billing helper.
 */
package beltanex.games.diamonds;

final class SetupListener implements LoadCallback {

    SetupListener(GameActivity gamescreen) {
        activity = gamescreen;
    }

    @Override
    public final void onSetupChecked(BillingResult billingresult) {
        if (activity.billingHelper != null) {
            billingresult.isSuccess();
        }
    }

    private GameActivity activity;
}
