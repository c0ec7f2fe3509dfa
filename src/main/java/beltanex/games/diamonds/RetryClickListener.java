/*
 * Dialog button handler created with a ContactPicker; unlike PickerClickListener, it does not
 * relaunch the contact picker when pressed.
 */
package beltanex.games.diamonds;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
	private ContactPicker owner;

	RetryClickListener(final ContactPicker owner) {
		this.owner=owner;
	}

	/**
	 * Calls ContactPicker.findCommand(3) and does nothing else.
	 */
	public final void onClick(final DialogInterface dialog,final int id) {
		ContactPicker.findCommand(3);
	}
}
