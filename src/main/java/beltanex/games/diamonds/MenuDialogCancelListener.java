package beltanex.games.diamonds;

import android.content.DialogInterface;

final class MenuDialogCancelListener implements DialogInterface.OnClickListener {
	private MenuDialog owner;

    MenuDialogCancelListener(MenuDialog _owner) {
    	owner = _owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	// Cancel leaves checked unchanged and only looks up the command of type 3.
    	MenuData.findCommand(3);
	}

}
