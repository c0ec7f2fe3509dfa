/*
 * Turns a choice among a ContactPicker's candidate numbers into a result, and all three of its
 * listeners route through selectItem.
 */
package beltanex.games.diamonds;

import android.content.DialogInterface;

class ChoiceDialog {
	protected final ContactPicker owner;
	protected final String[] items;

	public ChoiceDialog(final ContactPicker owner,final String[] items) {
		this.owner=owner;
		this.items=items;
	}
	
	public void selectItem(final int index) {
		// Index -1 comes from cancel or the negative button and relaunches the contact picker with
		// code 2; otherwise items[index] is normalized and committed.
		if(index>=0) {
			owner.number=ContactPicker.normalizeNumber(items[index]);
			ContactPicker.commit();
		} else {
			GameActivity.instance.pickContact(2);
		}
	}

	public DialogInterface.OnClickListener negativeListener=new DefaultClickListener(this);
	public DialogInterface.OnClickListener itemClickListener=new ChoiceItemClickListener(this);
	public DialogInterface.OnCancelListener cancelListener=new ChoiceCancelListener(this);
}
