/*
 * Makes cancelling the choice dialog act like the negative button, so the owning ChoiceDialog
 * decides what follows through selectItem(-1).
 */
package beltanex.games.diamonds;

import android.content.DialogInterface;

final class ChoiceCancelListener implements DialogInterface.OnCancelListener {
	private ChoiceDialog choice;
	
	ChoiceCancelListener(final ChoiceDialog choice) {
		this.choice=choice;
	}
	
	public final void onCancel(final DialogInterface dialog) {
		choice.selectItem(-1);
	}
}
