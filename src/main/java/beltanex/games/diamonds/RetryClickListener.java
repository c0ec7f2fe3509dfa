package beltanex.games.diamonds;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
	private ContactPicker owner;

	RetryClickListener(final ContactPicker owner) {
		this.owner=owner;
	}

	/**
	 * Calls ContactPicker.findItem(3) and does nothing else.
	 */
	public final void onClick(final DialogInterface dialog,final int id) {
		ContactPicker.findItem(3);
	}
}
