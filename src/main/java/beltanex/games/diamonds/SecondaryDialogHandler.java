/*
 * Handler for request code 3: each step ends in owner.showDialog instead of a commit, choices use
 * ListChoiceDialog, and retries relaunch the picker with code 3.
 */
package beltanex.games.diamonds;

public final class SecondaryDialogHandler extends DialogHandler {
	private ContactPicker owner;
	
	public SecondaryDialogHandler(ContactPicker owner) {
		super(owner);
		this.owner=owner;
	}

	@Override
	public final ChoiceDialog createChoiceDialog(final ContactPicker owner,final String[] options) {
		// This handler's owner becomes owner2, so the dialog shown after a choice belongs to this
		// picker.
		return(new ListChoiceDialog(this.owner,owner,options));
	}
	
	@Override
	public final void showInputDialog() {
		owner.showDialog();
	}

	@Override
	public final void applyValue(final String number) {
		owner.number=ContactPicker.normalizeNumber(number);
		owner.showDialog();
	}

	@Override
	public final void launchPicker(final GameActivity activity) {
		activity.pickContact(3);
	}
}
