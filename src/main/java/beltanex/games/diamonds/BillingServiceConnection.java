/*
 * Finishes setup once the system connects the billing service. It stores the service on the
 * helper, requires in-app billing support and probes subscription support, then reports the
 * outcome to BillingListener.
 */
package beltanex.games.diamonds;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

/**
 * Binds the helper to the billing service and finishes setup once it is connected.
 */
public final class BillingServiceConnection implements ServiceConnection {
	private final BillingHelper helper;
	private final BillingListener listener;

	public BillingServiceConnection(BillingHelper helper, BillingListener listener) {
		this.helper = helper;
		this.listener = listener;
	}

	public void onServiceConnected(ComponentName name, IBinder binder) {
		// A helper disposed before the connection arrived ignores the service entirely and never
		// reports setup.
		if (helper.disposed)
			return;
		helper.service = IInAppBillingService.Stub.asInterface(binder);
		try {
			int response = helper.service.isBillingSupported(3, helper.context.getPackageName(), "inapp");
			if (response != 0) {
				// Without in-app support the service's code is forwarded, and setupDone stays
				// false.
				listener.onSetupFinished(new BillingResult(response, "Error checking for billing v3 support."));
				return;
			}
			// Subscription support is only recorded; its absence does not fail setup.
			helper.subscriptionsSupported = helper.service.isBillingSupported(3, helper.context.getPackageName(), "subs") == 0;
			// setupDone is set before the listener runs, so the inventory query it starts passes
			// checkSetupDone.
			helper.setupDone = true;
			listener.onSetupFinished(new BillingResult(0, "Setup successful."));
		} catch (Exception e) {
			// Any failure of the remote calls ends setup with -1001.
			listener.onSetupFinished(new BillingResult(-1001, "RemoteException while setting up in-app billing."));
		}
	}

	public void onServiceDisconnected(ComponentName name) {
		// Only the service reference is dropped; setupDone keeps its value.
		helper.service = null;
	}
}
