/*
 * Holds the billing service binding and setup flags, and guards calls with checkNotDisposed,
 * checkSetupDone and a single named async slot. A purchase ends in handleActivityResult, which
 * parses and signature-checks the returned data and hands a BillingResult, plus the product on
 * success only, to purchaseListener. queryInventory builds an Inventory of signed owned purchases,
 * and consumeAsync consumes a list on a new thread before reporting through LoadCallback and
 * BillingCallback. Negative codes are the helper's own; non-negative ones come from the service.
 */
package beltanex.games.diamonds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the in-app billing service (API version 3): setup state, one operation at a time,
 * purchase results and consumption. GameActivity and PurchaseFlow drive it.
 */
public final class BillingHelper {
	public Context context;
	public IInAppBillingService service;
	public BillingServiceConnection serviceConnection;
	public boolean setupDone;
	public boolean disposed;
	public boolean subscriptionsSupported;
	/**
	 * handleActivityResult ignores results whose request code differs from this one.
	 */
	public int requestCode;
	public PurchaseCallback purchaseListener;
	/**
	 * Becomes the item type of the ProductInfo built from the next purchase result.
	 */
	public String purchasingItemType;
	private final String publicKey;
	/**
	 * Name of the running async operation, or null when none runs; flagStartAsync refuses to start
	 * a second one.
	 */
	private String asyncOperation;

	public BillingHelper(Context context, String publicKey) {
		// Only the application context is kept, so the helper does not hold on to the activity
		// that created it.
		this.context = context.getApplicationContext();
		this.publicKey = publicKey;
	}

	public void checkNotDisposed() {
		if (disposed)
			throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
	}

	public void checkSetupDone(String operation) {
		if (!setupDone)
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}

	public void flagStartAsync(String operation) {
		if (asyncOperation != null)
			throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation(" + asyncOperation + ") is in progress.");
		// The operation name is kept so that a refused second start can name what is blocking it.
		asyncOperation = operation;
	}

	public void flagEndAsync() {
		asyncOperation = null;
	}

	/**
	 * The developer payload sent with a purchase, and expected back in it.
	 */
	public String createPayload(String itemType, String sku) {
		// For item type "inapp" and sku "x" the payload is "inapp:x"; verify rebuilds it the same
		// way.
		return itemType + ":" + sku;
	}

	public boolean isPurchased(ProductInfo product) {
		// A purchase state of 0 counts as purchased; any other state does not.
		return product.purchaseState == 0;
	}

	public boolean verify(ProductInfo product) {
		// A null product fails, and so does any product whose stored payload differs from
		// itemType:sku.
		return product != null && createPayload(product.itemType, product.sku).equals(product.payload);
	}

	/**
	 * The purchase screen answered. Returns false when the result is not the purchase's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning false lets the caller pass the activity result on to whatever else asked for
		// it.
		if (requestCode != this.requestCode)
			return false;
		checkNotDisposed();
		checkSetupDone("handleActivityResult");
		// The async slot is freed before any outcome is decided, so a new purchase can start even
		// after a failure.
		flagEndAsync();
		BillingResult result;
		ProductInfo product = null;
		if (data == null) {
			result = new BillingResult(-1002, "Null data in IAB result");
		} else {
			int response = getResponseCode(data.getExtras());
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (resultCode == Activity.RESULT_OK && response == 0) {
				try {
					product = new ProductInfo(purchasingItemType, purchaseData, signature);
					// The product is parsed before the signature is checked, so a parse error is
					// reported as -1002 rather than -1003.
					result = isSigned(purchaseData, signature) ? new BillingResult(0, "Success") : new BillingResult(-1003, "Signature verification failed for sku " + product.sku);
				} catch (Exception e) {
					result = new BillingResult(-1002, "Failed to parse purchase data.");
				}
			} else if (resultCode == Activity.RESULT_OK) {
				// The purchase screen succeeded, but the service's own nonzero code is passed on
				// unchanged.
				result = new BillingResult(response, "Problem purchasing item.");
			} else if (resultCode == Activity.RESULT_CANCELED) {
				result = new BillingResult(-1005, "User canceled.");
			} else {
				result = new BillingResult(-1006, "Unknown purchase response.");
			}
		}
		if (purchaseListener != null)
			purchaseListener.onPurchaseResult(result, result.isSuccess() ? product : null);
		return true;
	}

	/**
	 * Checks the service's SHA1withRSA signature of the purchase with the app's public key.
	 */
	private boolean isSigned(String data, String signature) {
		try {
			// A malformed key, a bad Base64 string or a failed verification all end in the catch
			// and count as unsigned.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(key);
			// The purchase text is hashed in the platform's default charset.
			check.update(data.getBytes());
			return check.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Loads the owned purchases from the service.
	 */
	Inventory queryInventory() throws Exception {
		Inventory inventory = new Inventory();
		Bundle owned = service.getPurchases(3, context.getPackageName(), "inapp", null);
		// A nonzero service code aborts the whole query with its description, for example "7:Item
		// Already Owned".
		if (getResponseCode(owned) != 0)
			throw new IllegalStateException(getResponseDesc(getResponseCode(owned)));
		ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		// The data and signature lists are paired by index; entries that fail the signature check
		// are dropped silently.
		for (int i = 0; i < data.size(); ++i) {
			if (isSigned(data.get(i), signatures.get(i))) {
				ProductInfo product = new ProductInfo("inapp", data.get(i), signatures.get(i));
				// The inventory is keyed by sku, so a later entry for the same sku replaces an
				// earlier one.
				inventory.products.put(product.sku, product);
			}
		}
		return inventory;
	}

	/**
	 * Consumes the purchases on a thread of its own, then tells single (one purchase) and multi.
	 */
	public void consumeAsync(final List<ProductInfo> purchases, final LoadCallback single, final BillingCallback multi) {
		// Both checks run on the calling thread and throw before any consumption starts.
		checkNotDisposed();
		checkSetupDone("consume");
		new Thread() {
			public void run() {
				List<BillingResult> results = new ArrayList<BillingResult>();
				for (ProductInfo product : purchases) {
					try {
						// Each purchase is consumed separately; one failure is recorded and the
						// loop moves on to the next purchase.
						int response = service.consumePurchase(3, context.getPackageName(), product.token);
						results.add(new BillingResult(response, response == 0 ? "Successful consume of sku " + product.sku : "Error consuming sku " + product.sku));
					} catch (Exception e) {
						results.add(new BillingResult(-1001, "Remote exception while consuming. PurchaseInfo: " + product.sku));
					}
				}
				// The async slot is cleared before the callbacks, so they can start another
				// operation.
				flagEndAsync();
				// The single callback fires only for a list of exactly one purchase, with its one
				// result; an empty list reaches only multi.
				if (single != null && purchases.size() == 1)
					single.onSetupChecked(results.get(0));
				if (multi != null)
					multi.refreshItems(purchases, results);
			}
		}.start();
	}

	/**
	 * A missing bundle or missing code counts as 0 (OK); a Long code is narrowed to int.
	 */
	public static int getResponseCode(Bundle bundle) {
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		if (code == null)
			return 0;
		if (code instanceof Integer)
			return ((Integer)code).intValue();
		if (code instanceof Long)
			return (int)((Long)code).longValue();
		throw new RuntimeException("Unexpected type for bundle response code: " + code.getClass().getName());
	}

	public static String getResponseDesc(int code) {
		String[] service = "0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned".split("/");
		// Code 7 gives "7:Item Already Owned"; a helper code such as -1005 gives "-1005:Unknown
		// IAB Helper Error".
		return code >= 0 && code < service.length ? service[code] : code + ":Unknown IAB Helper Error";
	}
}
