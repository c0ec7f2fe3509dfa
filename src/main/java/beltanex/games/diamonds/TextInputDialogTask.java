/*
 * Shows a non-cancelable single-line dialog seeded with owner.number and capped at owner.maxSize
 * characters. Unlike NumericInputDialogTask, it sets no phone input type, so any text can be
 * typed. Confirming stores the raw text in owner.number and commits.
 */
package beltanex.games.diamonds;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.widget.EditText;

final class TextInputDialogTask implements Runnable {
	private GameActivity activity;
	final ContactPicker owner;
	
	TextInputDialogTask(final ContactPicker owner, final GameActivity activity) {
		this.owner=owner;
		this.activity=activity;
	}
	
	public final void run() {
		final EditText editText=new EditText(activity);
		String text=owner.number;
		editText.setText(text);
		// setSingleLine stops Enter from adding a line break to the value.
		editText.setSingleLine();
		editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(owner.maxSize)});
		final AlertDialog.Builder dialog=new AlertDialog.Builder(activity).setCancelable(false).setTitle(null).setView(editText).setPositiveButton(activity.positiveLabel,new TextConfirmListener(this,editText));
		// The negative button is added only when findCommand(3) returns non-null. Without it, the
		// dialog can only be closed by confirming.
		if(ContactPicker.findCommand(3)!=null) {
			dialog.setNegativeButton(activity.negativeLabel,new TextCancelListener(this));
		}
		dialog.show();
	}
}
