/*
 * Handles the button inside the scroll dialog's layout: it dismisses the dialog first, then stores
 * the raw field text in owner.number, with no normalization or commit.
 */
package beltanex.games.diamonds;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

final class ScrollButtonClickListener implements View.OnClickListener {
	private AlertDialog dialog;
	private EditText input;
	private ScrollInputDialogTask parent;

	ScrollButtonClickListener(final ScrollInputDialogTask parent,final AlertDialog dialog,final EditText input) {
		this.parent=parent;
		this.dialog=dialog;
		this.input=input;
	}

	public final void onClick(final View view) {
		dialog.dismiss();
		parent.owner.number=input.getText().toString();
	}
}
