/*
 * Negative-button handler for a ChoiceDialog; it ignores the button id and always sends
 * selectItem(-1), the same path as cancelling.
 */
package beltanex.games.diamonds;

import android.content.DialogInterface;

final class DefaultClickListener implements DialogInterface.OnClickListener {
	private ChoiceDialog choice;
	
	DefaultClickListener(final ChoiceDialog choice) {
		this.choice=choice;
	}
	
	public final void onClick(final DialogInterface dialog,final int id) {
		choice.selectItem(-1);
	}
}
