package beltanex.games.diamonds;

import android.content.DialogInterface;

final class OptionsClickListener implements DialogInterface.OnClickListener {
	private DateChoiceDialog owner;

    OptionsClickListener(DateChoiceDialog _owner) {
    	owner = _owner;
    }
    
    /**
     * Runs the same lookup of item 3 whichever button was pressed.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	FormScreen.findCommand(3);
	}

}
