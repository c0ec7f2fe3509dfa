package beltanex.games.diamonds;

import android.content.DialogInterface;
import android.widget.EditText;

final class NumericConfirmListener implements DialogInterface.OnClickListener {
	private EditText input;
	private NumericInputDialogTask parent;

	NumericConfirmListener(final NumericInputDialogTask parent,final EditText input) {
		this.parent=parent;
		this.input=input;
	}

	/**
	 * Positive-button handler. It keeps the field text in owner.number, then always calls ContactPicker.commit().
	 */
	public final void onClick(final DialogInterface dialog,final int id) {
		parent.owner.number=input.getText().toString();
		ContactPicker.commit();
	}
}
