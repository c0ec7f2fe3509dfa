/*
 * Negative button of the numeric entry dialog, added only when ContactPicker.findCommand(3) is
 * non-null; pressing it leaves owner.number unchanged.
 */
package beltanex.games.diamonds;

import android.content.DialogInterface;

final class NumericCancelListener implements DialogInterface.OnClickListener {
	private NumericInputDialogTask parent;

	NumericCancelListener(final NumericInputDialogTask parent) {
		this.parent=parent;
	}

	/**
	 * Negative-button handler. It calls only ContactPicker.findCommand(3).
	 */
	public final void onClick(final DialogInterface dialog,final int id) {
		ContactPicker.findCommand(3);
	}
}
