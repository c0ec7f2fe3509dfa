/*
 * Secondary-flow choice: a picked number is normalized into owner, then owner2.showDialog runs
 * instead of a commit, and cancelling relaunches the picker with request code 3.
 */
package beltanex.games.diamonds;

final class ListChoiceDialog extends ChoiceDialog {
	private ContactPicker owner2;
	
	public ListChoiceDialog(final ContactPicker owner2,final ContactPicker owner,final String[] items) {
		super(owner,items);
		this.owner2=owner2;
	}
	
	public final void selectItem(final int index) {
		if(index>=0) {
			owner.number=ContactPicker.normalizeNumber(items[index]);
			owner2.showDialog();
		} else {
			GameActivity.instance.pickContact(3);
		}
	}
}
