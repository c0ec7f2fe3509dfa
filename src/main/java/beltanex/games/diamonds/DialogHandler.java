/*
 * Default strategy handed to ContactPicker.onContactPicked for request code 2, and
 * SecondaryDialogHandler overrides each method. Input dialogs are posted to the UI thread, values
 * are normalized and then committed, and retries reuse code 2.
 */
package beltanex.games.diamonds;

public class DialogHandler {
	private ContactPicker owner;
	
	public DialogHandler(final ContactPicker owner) {
		this.owner=owner;
	}

	public ChoiceDialog createChoiceDialog(final ContactPicker owner,final String[] options) {
		return(new ChoiceDialog(owner,options));
	}
	
	public void showInputDialog() {
		GameActivity activity=GameActivity.instance;
		activity.runOnUiThread(new NumericInputDialogTask(owner,activity));
	}

	public void applyValue(final String number) {
		owner.number=ContactPicker.normalizeNumber(number);
		ContactPicker.commit();
	}

	public void launchPicker(final GameActivity activity) {
		activity.pickContact(2);
	}
}
