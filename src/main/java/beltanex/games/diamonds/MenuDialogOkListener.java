/*
 * Writes the menu dialog's selections back into MenuData.checked when OK is pressed, then commits.
 */
package beltanex.games.diamonds;

import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

final class MenuDialogOkListener implements DialogInterface.OnClickListener {
	private MenuDialog owner;
	private LinearLayout layout;

    MenuDialogOkListener(MenuDialog _owner, LinearLayout _layout) {
    	owner = _owner;
    	layout = _layout;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	// set the values that were entered
        switch ( owner.data.type ) {
	        case 2:
                for ( int i = 0; i < owner.data.labels.size(); i++ )
                	owner.data.checked.set(i, ((CompoundButton)layout.getChildAt(i)).isChecked() ? Boolean.TRUE : Boolean.FALSE);
	            break;
	        case 1:
	            // For radio menus the group is child 0, and each button's state is stored, so at
	            // most one index gets TRUE and the rest get FALSE.
	            RadioGroup radioGroup = (RadioGroup)layout.getChildAt(0);
	            for (int i = 0; i < owner.data.labels.size(); i++)
                	owner.data.checked.set(i, ((CompoundButton)radioGroup.getChildAt(i)).isChecked() ? Boolean.TRUE : Boolean.FALSE);
	            break;
        }
        // Commit is called for every type, including types that changed nothing.
        MenuData.commit();
    }

}
