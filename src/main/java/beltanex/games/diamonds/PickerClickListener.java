/*
 * Button handler that asks its DialogHandler to relaunch the contact picker, so the request code
 * is 2 or 3 depending on the handler.
 */
package beltanex.games.diamonds;

import android.content.DialogInterface;

final class PickerClickListener implements DialogInterface.OnClickListener {
	private GameActivity activity;
	private DialogHandler handler;
	
	PickerClickListener(final DialogHandler handler,final GameActivity activity) {
		this.handler=handler;
		this.activity=activity;
	}

	public final void onClick(final DialogInterface dialog,final int id) {
		handler.launchPicker(activity);
	}
}
