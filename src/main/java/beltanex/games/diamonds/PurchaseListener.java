/*
 * Handles the result of a purchase: the product's SKU, or activity.extra when no item info
 * arrives, is mapped to the engine's key with findKey, and unknown SKUs are ignored. A failed or
 * unverified purchase is reported to the engine as false, a verified one as true, after any
 * consumable item is consumed.
 */
package beltanex.games.diamonds;

import java.util.ArrayList;
import java.util.List;

final class PurchaseListener implements PurchaseCallback {

    PurchaseListener(GameActivity gamescreen) {
        activity = gamescreen;
    }

    @Override
    public final void onPurchaseResult(BillingResult billingresult,
            ProductInfo iteminfo) {
        if (activity.billingHelper != null) {
            int i = activity.engine
                    .findKey(iteminfo == null ? activity.extra
                            : iteminfo.sku);
            if (i != -1)
                if (billingresult.isFailure()) {
                    if (activity.engine != null)
                        activity.engine
                                .handlePurchase(new Object[] {
                                        new Integer(i),
                                        new Boolean(false) });
                } else if (activity.billingHelper.verify(iteminfo)) {
                    GameScreen store = activity.engine;
                    String sku = iteminfo.sku;
                    // Only SKUs listed among the engine's consumable keys are consumed, and the
                    // break limits it to the first match; a consume error is reported, but the
                    // purchase still counts as successful below.
                    for (int j = 0; j < store.consKeys.size(); j++) {
                        int k = store.consKeys.keyAt(j);
                        if (((String) store.consKeys
                                .get(k)).compareTo(sku) != 0)
                            continue;
                        try {
                            BillingHelper billinghelper = activity.billingHelper;
                            LoadCallback listener = activity.loadListener;
                            // Ends the helper's current async flag before flagging the consume,
                            // then consumes the single item with the activity's loadListener as
                            // its callback.
                            billinghelper.flagEndAsync();
                            billinghelper.flagStartAsync("consume");
                            List list = new ArrayList();
                            list.add(iteminfo);
                            billinghelper.consumeAsync(list, listener, null);
                        } catch (Exception exception) {
                            GameActivity.reportBillingError();
                        }
                        break;
                    }

                    if (activity.engine != null)
                        activity.engine
                                .handlePurchase(new Object[] {
                                        new Integer(i),
                                        new Boolean(true) });
                } else if (activity.engine != null)
                    activity.engine
                            .handlePurchase(new Object[] {
                                    new Integer(i),
                                    new Boolean(false) });
        }
    }

    private GameActivity activity;
}
