/*
 * Builds and shows the secondary number dialog, which three controls can close: the positive
 * button and the button inside the layout both store the raw field text in owner.number, while the
 * negative button leaves it. None of them normalizes or commits, so the caller reads owner.number
 * afterwards.
 */
package beltanex.games.diamonds;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Dialog with a phone-number field above a button labelled first.label. Both sit in a vertical
 * layout inside a ScrollView, so they stay reachable on small screens.
 */
final class ScrollInputDialogTask implements Runnable {
	final ContactPicker owner;
	private GameActivity activity;
	/**
	 * Label source for the button inside the layout.
	 */
	final Command first;
	final Command second;
	final Command third;

	ScrollInputDialogTask(final ContactPicker owner,final GameActivity activity,final Command first,final Command second,final Command third) {
		this.owner=owner;
		this.activity=activity;
		this.first=first;
		this.second=second;
		this.third=third;
	}

	public final void run() {
		final ScrollView scroller=new ScrollView(activity);
		scroller.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		final LinearLayout layout=new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		scroller.addView(layout);
		final EditText editText=new EditText(activity);
		String text=owner.number;
		editText.setText(text);
		editText.setInputType(InputType.TYPE_CLASS_PHONE);
		editText.setSingleLine(true);
		// Input is capped at owner.maxSize characters; with maxSize 15 a sixteenth character is
		// refused.
		editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(owner.maxSize)});
		layout.addView(editText);
		final Button button=new Button(activity);
		button.setText(first.label);
		// The button is as wide as its label and fills the layout's height, centred horizontally
		// by the layout's gravity.
		button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
		button.setGravity(Gravity.CENTER);
		layout.addView(button);
		final AlertDialog.Builder dialog=new AlertDialog.Builder(activity).setCancelable(false).setTitle(null).setView(scroller).setPositiveButton(activity.positiveLabel,new ScrollDialogConfirmListener(this,editText)).setNegativeButton(activity.negativeLabel,new ScrollDialogCancelListener(this));
		// create() is used instead of show() because the AlertDialog must exist before the button
		// listener is attached, and ScrollButtonClickListener dismisses this exact dialog.
		final AlertDialog alert=dialog.create();
		button.setOnClickListener(new ScrollButtonClickListener(this,alert,editText));
		alert.show();
	}
}
