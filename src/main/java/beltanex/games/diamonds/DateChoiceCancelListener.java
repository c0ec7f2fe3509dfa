/*
 * Serves as the negative-button handler for a DateChoiceDialog and keeps a reference to that
 * dialog from construction.
 */
package beltanex.games.diamonds;

import android.content.DialogInterface;

final class DateChoiceCancelListener implements DialogInterface.OnClickListener {
	private DateChoiceDialog owner;

    DateChoiceCancelListener(DateChoiceDialog _owner) {
    	owner = _owner;
    }
    
    /**
     * Negative-button handler. It looks up the cancel command (type 3) and does nothing else.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	FormScreen.findCommand(3);
	}

}
