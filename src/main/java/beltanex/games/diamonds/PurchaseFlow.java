/*
 * Starts an in-app purchase for a product index. It looks up the product key, then drives
 * activity.billingHelper through its checks, a buy-intent request and startIntentSenderForResult
 * with request code 5. Each billing failure calls flagEndAsync and reports a BillingResult with an
 * error code to resultListener. Any other exception is reported to activity.engine as a failed
 * purchase. activate also runs the callback after super.activate succeeds.
 */
package beltanex.games.diamonds;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

final class PurchaseFlow extends DiamondsGame {
  private MActivity activity;
  private Runnable callback;

  PurchaseFlow(MActivity activity, Runnable callback) {
    this.activity = activity;
    this.callback = callback;
  }

  @Override
  protected final void startPurchase(int index) {
    MActivity activity = this.activity;
    // A non-consumable key is used only when the index has no consumable key.
    String sku = (String) consKeys.get(index);
    if (sku == null) {
      sku = (String) nonConsKeys.get(index);
    }
    // Without a billing helper nothing happens, and no failure is reported.
    if (activity.billingHelper != null) {
      // The key is stored so the outer catch can find its product index.
      activity.extra = sku;
      try {
        BillingHelper helper = activity.billingHelper;
        PurchaseCallback listener = activity.resultListener;
        String payload = activity.billingHelper.createPayload("inapp", sku);
        // Exceptions from these checks reach the outer catch.
        helper.checkNotDisposed();
        helper.checkSetupDone("launchPurchaseFlow");
        helper.flagStartAsync("launchPurchaseFlow");
        if ("inapp".equals("subs") && !helper.subscriptionsSupported) {
          BillingResult result = new BillingResult(-1009, "Subscriptions are not available.");
          helper.flagEndAsync();
          if (listener != null) {
            listener.onPurchaseResult(result, null);
          }
        } else {
          try {
            new StringBuilder("Constructing buy intent for ").append(sku).append(", item type: ").append("inapp");
            // Requests a buy intent with API version 3, this package, the product key, the item
            // type and the payload.
            Bundle buyIntentBundle = helper.service.getBuyIntent(3, helper.context.getPackageName(), sku, "inapp", payload);
            int response = BillingHelper.getResponseCode(buyIntentBundle);
            // A nonzero response code means the buy intent was refused, and that code is reported.
            if (response != 0) {
              new StringBuilder("Unable to buy item, Error response: ").append(BillingHelper.getResponseDesc(response));
              helper.flagEndAsync();
              BillingResult result = new BillingResult(response, "Unable to buy item");
              if (listener != null) {
                listener.onPurchaseResult(result, null);
              }
            } else {
              PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
              new StringBuilder("Launching buy intent for ").append(sku).append(". Request code: 5");
              // The request code, listener and item type are stored on the helper. flagEndAsync is
              // not called on this path.
              helper.requestCode = 5;
              helper.purchaseListener = listener;
              helper.purchasingItemType = "inapp";
              activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 5, new Intent(),
                  Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());
            }
          } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            helper.flagEndAsync();
            // Error code -1004 reports that the intent could not be sent.
            BillingResult result = new BillingResult(-1004, "Failed to send intent.");
            if (listener != null) {
              listener.onPurchaseResult(result, null);
            }
          } catch (RemoteException e) {
            e.printStackTrace();
            helper.flagEndAsync();
            // Error code -1001 reports a remote call failure.
            BillingResult result = new BillingResult(-1001, "Remote exception while starting purchase flow");
            if (listener != null) {
              listener.onPurchaseResult(result, null);
            }
          }
        }
      } catch (Exception e) {
        // report the purchase of the selected product as failed
        if (activity.engine != null) {
          int productIndex = activity.engine.findKey(activity.extra);
          // The handler receives [product index, false].
          activity.engine.handlePurchase(new Object[]{new Integer(productIndex), new Boolean(false)});
        }
      }
    }
  }

  @Override
  public final boolean activate() {
    boolean bool = super.activate();
    if ((bool) && (this.callback != null))
      this.callback.run();
    return bool;
  }
}
