/*
 * Handles a contact-picker flow for a phone-number input. showDialog posts a ScrollInputDialogTask
 * on the UI thread with three looked-up commands. onContactPicked takes the picker's result and
 * looks up the phone rows of the chosen contact. It then hands a single number to the
 * DialogHandler, reports that there is none, or lists several with the first mobile number moved
 * to the top.
 */
package beltanex.games.diamonds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Contacts;

public final class ContactPicker extends InputScreen {
	
	public String number;
	/**
	 * The longest number that can be typed (the J2ME TextField's maximum size).
	 */
	public int maxSize = 32;

	// strips dashes and the "+48" prefix from a phone number
	static String normalizeNumber(String s) {
		// For example "+48-123-456" becomes "123456"; every occurrence of each string is removed,
		// not only a leading one.
		return s.replace("-", "").replace("+48", "");
	}

	/**
	 * Looks up the type 3 command and the commands of priority 1 and 0, then builds the dialog
	 * through runOnUiThread, since Android views may only be created on the UI thread.
	 */
	public final void showDialog() {
		GameActivity context = GameActivity.instance;
		final Command cancel = findCommand(3);
		final Command second = findCommandByPriority(1);
		final Command first = findCommandByPriority(0);
		context.runOnUiThread(new ScrollInputDialogTask(this, context, first, second, cancel));
	}

    public final void onContactPicked(int resultCode, Intent data, DialogHandler handler) {
    	GameActivity context = GameActivity.instance;
    	// Any other result code does nothing.
    	if (resultCode == Activity.RESULT_CANCELED) {
    		// A cancelled picker reopens the input dialog, so the user returns to typing a number.
    		handler.showInputDialog();
    	}
    	else if (resultCode == Activity.RESULT_OK) {
    		// get and process Cursor
    	    Cursor cur = context.managedQuery(data.getData(), null, null, null, null);
    	    if (cur.moveToFirst()) {
    	    	try {
	        	    String contactID = cur.getString(cur.getColumnIndex(Contacts.Phones._ID));
	        	    // ask for phone number from id
	        	    Cursor contactPickerCursor = context.getContentResolver()
	    	    		.query(Contacts.Phones.CONTENT_URI, null, "person = ?", new String[]{contactID}, null);
	        	    // analyze the phone cursor
	        	    int choiceCount = contactPickerCursor.getCount();
	        	    // The row count decides the flow: exactly one number is applied at once, none
	        	    // shows an error dialog, and two or more ask the user to choose.
	        	    switch (choiceCount) {
	        	    case 1:
	        		    contactPickerCursor.moveToFirst();
	        		    // pass the number on
	        		    handler.applyValue(contactPickerCursor.getString(contactPickerCursor.getColumnIndexOrThrow(Contacts.Phones.NUMBER)));
	        	    	break;
	        	    // The error dialog can only be closed by its buttons: one returns to the
	        	    // picker through PickerClickListener, the other goes through
	        	    // RetryClickListener with this screen.
	        	    case 0:
	        	    	// show the error
	        	    	new AlertDialog.Builder(context)
        	    		.setCancelable(false)
        	    		.setTitle(context.noNumberTitle)
        	    		.setMessage(context.noNumberMessage)
        	    		.setPositiveButton(context.pickAgainLabel, new PickerClickListener(handler, context))
        	    		.setNegativeButton(context.negativeLabel, new RetryClickListener(this))
        	    		.show();
	        	    	break;
	        	    default:
    		    		// show a dialog to pick the number, the first mobile number on top
	        	    	String[] numbers = new String[choiceCount];
	        	    	int mobile = -1;
	        	    	// The phone cursor is fresh, so the first moveToNext lands on row 0, and
	        	    	// the row position serves directly as the array index.
	        	    	while (contactPickerCursor.moveToNext()) {
	        	    		int it = contactPickerCursor.getPosition();
	        	    		numbers[it] = contactPickerCursor.getString(contactPickerCursor.getColumnIndexOrThrow(Contacts.Phones.NUMBER));
	        	    		if ( mobile < 0 )
		        	    		if ( Integer.parseInt(contactPickerCursor.getString(contactPickerCursor.getColumnIndexOrThrow(Contacts.Phones.TYPE)))
	        	    				  == Contacts.Phones.TYPE_MOBILE )
	        	    				mobile = it;
		        	    }
		        	    // Index 0 needs no swap. For example rows [home, mobile, work] give mobile
		        	    // = 1, and the list becomes [mobile, home, work].
		        	    if ( mobile > 0 ) {
		        	    	String temp = numbers[mobile];
		        	    	numbers[mobile] = numbers[0];
		        	    	numbers[0] = temp;
		        	    }
	    	    		ChoiceDialog dialog = handler.createChoiceDialog(this, numbers);
	    	    		new AlertDialog.Builder(context)
	    	    			.setTitle(context.chooseNumberTitle)
	    	                .setItems(numbers, dialog.itemClickListener)
	    	    			.setNegativeButton(context.negativeLabel, dialog.negativeListener)
	    	    			.setOnCancelListener(dialog.cancelListener)
	    	    			.show();

	        	    	break;
	        	    }
	        	    contactPickerCursor.close();
    	    	}
    	    	catch ( IllegalArgumentException e ) {
					// getColumnIndexOrThrow throws this when a column is missing; that case falls
					// back to looking up command 3.
					findCommand(3);
    	    	}
    	    }
    	    else {
				findCommand(3);
    	    }
    	}
    }

}
