/*
 * Builds and shows a non-cancelable dialog for typing a phone number, on whichever thread runs it;
 * DialogHandler posts it to the UI thread. The field starts with owner.number, and the positive
 * button stores the raw text, not normalized, in owner.number and then commits.
 */
package beltanex.games.diamonds;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

final class NumericInputDialogTask implements Runnable {
	private GameActivity activity;
	final ContactPicker owner;
	
	NumericInputDialogTask(final ContactPicker owner, final GameActivity activity) {
		this.owner=owner;
		this.activity=activity;
	}
	
	public final void run() {
		final EditText editText=new EditText(activity);
		String text=owner.number;
		editText.setText(text);
		editText.setInputType(InputType.TYPE_CLASS_PHONE);
		editText.setSingleLine(true);
		// LengthFilter refuses input past maxSize, so with maxSize 10 an eleventh digit is not
		// accepted.
		editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(owner.maxSize)});
		final AlertDialog.Builder dialog=new AlertDialog.Builder(activity).setCancelable(false).setTitle(null).setView(editText).setPositiveButton(activity.positiveLabel,new NumericConfirmListener(this,editText));
		// The dialog is not cancelable. When findCommand(3) returns null, confirming is the only
		// way to close it.
		if(ContactPicker.findCommand(3)!=null) {
			dialog.setNegativeButton(activity.negativeLabel,new NumericCancelListener(this));
		}
		dialog.show();
	}
}
