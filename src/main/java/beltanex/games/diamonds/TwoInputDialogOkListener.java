/*
 * On OK, copies both fields' text into their entries' labels and the checked radio id into the
 * choice, then commits the form.
 */
package beltanex.games.diamonds;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioGroup;

final class TwoInputDialogOkListener implements DialogInterface.OnClickListener {
	private TwoInputDialog owner;
	private TextEntry[] entries;
	private EditText[] fields;
	private ChoiceRecord choice;
	private RadioGroup radioGroup;

    TwoInputDialogOkListener(TwoInputDialog _owner, TextEntry[] _entries, EditText[] _fields, ChoiceRecord _choice, RadioGroup _group) {
    	owner = _owner;
    	entries = _entries;
    	fields = _fields;
    	choice = _choice;
    	radioGroup = _group;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	// set the values that were entered
    	for (int i = 0; i < entries.length; i++)
    		entries[i].label = fields[i].getText().toString();
    	// This is the option index, since ids were set to indexes; it is -1 if no button is
    	// checked.
    	choice.selected = radioGroup.getCheckedRadioButtonId();
    	FormScreen.commit();
    }

}
