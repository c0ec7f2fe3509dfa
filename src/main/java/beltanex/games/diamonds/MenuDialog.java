/*
 * Shows a non-cancelable dialog for a MenuData. Type 2 lists one check box per label, type 1 lists
 * one radio button per label, and any other type leaves the scrolling layout empty.
 * MenuDialogOkListener later reads the choices back by child position, so the layout built here
 * fixes what that listener expects.
 */
package beltanex.games.diamonds;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

final class MenuDialog implements Runnable {
	
	final MenuData data;
	private GameActivity context;
	
	MenuDialog(MenuData _data, GameActivity _context) {
		data = _data;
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
        // Only types 1 and 2 add views; with any other type the dialog has just its title and
        // buttons.
        switch ( data.type ) {
            // multiple choice: one check box per entry
            case 2:
                // Each check box is a direct child of linearLayout at index i, the position the OK
                // listener reads; data.checked must hold a Boolean for every label.
                for (int i = 0; i < data.labels.size(); i++) {
                	CheckBox c = new CheckBox(context);
                	c.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                	c.setId(i);
                	c.setText((CharSequence)data.labels.get(i));
                	data.icons.get(i);
                	c.setChecked(((Boolean)data.checked.get(i)).booleanValue());
                	linearLayout.addView(c);
                }
                break;
            // single choice: radio buttons, showing the icon where there is one
            case 1:
                // The whole radio group is child 0 of linearLayout, and button i is its child i,
                // matching the OK listener's lookups.
                RadioGroup radioGroup = new RadioGroup(context);
                radioGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                for (int i = 0; i < data.labels.size(); i++) {
                    RadioButton button = new RadioButton(context);
                    button.setId(i);
                    // An icon replaces the text: the button gets the image as its background and
                    // no label is set, and icons needs an entry, even null, for every label.
                    if (data.icons.get(i) != null) {
    					if ( data.labels.get(i) != null )
    						((String)data.labels.get(i)).length();
    		        	button.setBackgroundDrawable(new BitmapDrawable(((Image)data.icons.get(i)).bitmap));
                    }
                	else {
                    	button.setText((CharSequence)data.labels.get(i));
                    }
                	radioGroup.addView(button, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                linearLayout.addView(radioGroup);
                break;
	    }
	    AlertDialog.Builder builder = new AlertDialog.Builder(context)
    		.setCancelable(false)
    		.setTitle(data.title)
    		.setView(scrollView)
    		.setPositiveButton(context.positiveLabel, new MenuDialogOkListener(this, linearLayout));
	    // The Cancel button is added only when a command of type 3 exists. Because the dialog is not
	    // cancelable, OK is otherwise the only way out.
	    if ( MenuData.findCommand(3) != null )
    		builder.setNegativeButton(context.negativeLabel, new MenuDialogCancelListener(this));
	    builder.show();
	}

}
