package beltanex.games.diamonds;

import android.content.DialogInterface;

final class TwoInputDialogCancelListener implements DialogInterface.OnClickListener {
	private TwoInputDialog owner;

    TwoInputDialogCancelListener(TwoInputDialog _owner) {
    	owner = _owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	// Cancel only looks up the command of type 3. The entries and the choice keep their earlier values.
    	FormScreen.findCommand(3);
	}

}
