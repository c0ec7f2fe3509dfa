/*
 * Negative button of the scroll dialog; the empty handler lets the dialog close without touching
 * owner.number.
 */
package beltanex.games.diamonds;

import android.content.DialogInterface;

final class ScrollDialogCancelListener implements DialogInterface.OnClickListener {
	private ScrollInputDialogTask parent;

	ScrollDialogCancelListener(final ScrollInputDialogTask parent) {
		this.parent=parent;
	}

	public final void onClick(final DialogInterface dialog,final int id) {
	}
}
