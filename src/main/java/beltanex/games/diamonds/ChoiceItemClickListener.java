/*
 * Forwards the tapped list position unchanged to ChoiceDialog.selectItem, so tapping position 2
 * selects items[2].
 */
package beltanex.games.diamonds;

import android.content.DialogInterface;

final class ChoiceItemClickListener implements DialogInterface.OnClickListener {
	private ChoiceDialog choice;
	
	ChoiceItemClickListener(final ChoiceDialog choice) {
		this.choice=choice;
	}
	
	public final void onClick(final DialogInterface dialog,final int id) {
		choice.selectItem(id);
	}
}
