/*
 * Builds and shows a non-cancelable edit dialog for a form whose items 0 to 3 are text entries and
 * whose item 4 is a single choice. Each entry gets an empty label view and an EditText pre-filled
 * with its label. One radio button per option follows below them. The views and records go to
 * FourInputDialogOkListener, which writes the edits back when OK is pressed.
 */
package beltanex.games.diamonds;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Vector;

final class FourInputDialog implements Runnable {
	final FormScreen host;
	private GameActivity context;
	
	FourInputDialog(FormScreen _host, GameActivity _context) {
		host = _host;
		context = _context;
	}

    @Override
    public final void run() {
    	// prepare components
        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        scrollView.addView(linearLayout);
		// The arrays stay parallel: entries[i] is host item i and fields[i] edits it, so the first
		// four items must be TextEntry or the cast throws.
		TextEntry[] entries = new TextEntry[4];
		EditText[] fields = new EditText[4];
		TextView[] labels = new TextView[4];
		for (int i = 0; i < labels.length; i++) {
			entries[i] = (TextEntry)host.items.get(i);
			fields[i] = new EditText(context);
			fields[i].setText(entries[i].label);
			labels[i] = new TextView(context);
			labels[i].setText(null);
			labels[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			linearLayout.addView(labels[i]);
			linearLayout.addView(fields[i]);
		}
    	// The choice must sit right after the four text entries, at index 4.
    	ChoiceRecord choice = (ChoiceRecord)host.items.get(4);
        final RadioGroup radioGroup = new RadioGroup(context);
        radioGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < choice.options.length; i++) {
            RadioButton button = new RadioButton(context);
            // Button ids equal option indexes, so check(selected) and the later
            // getCheckedRadioButtonId both work in indexes; for example selected 2 checks the
            // third option.
            button.setId(i);
        	button.setText(String.valueOf(choice.options[i]));
        	radioGroup.addView(button, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        radioGroup.check(choice.selected);
        linearLayout.addView(radioGroup);
        
        // prepare dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
        	.setCancelable(false)
        	.setTitle(null)
        	.setView(scrollView)
        	.setPositiveButton(context.positiveLabel, new FourInputDialogOkListener(this, entries, fields, choice, radioGroup));
        // The Cancel button is added only when a command of type 3 exists. Because the dialog is not
        // cancelable, OK is otherwise the only way to close it.
        if ( FormScreen.findCommand(3) != null )
        	builder.setNegativeButton(context.negativeLabel, new FourInputDialogCancelListener(this));
        builder.show();
    }

}
