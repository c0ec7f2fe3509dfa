package beltanex.games.diamonds;

import android.content.DialogInterface;
import android.widget.EditText;

final class ScrollDialogConfirmListener implements DialogInterface.OnClickListener {
	private EditText input;
	private ScrollInputDialogTask parent;

	ScrollDialogConfirmListener(final ScrollInputDialogTask parent,final EditText input) {
		this.parent=parent;
		this.input=input;
	}

	/**
	 * Keeps the field text in owner.number. The dialog closes itself after the positive button.
	 */
	public final void onClick(final DialogInterface dialog,final int id) {
		parent.owner.number=input.getText().toString();
	}
}
