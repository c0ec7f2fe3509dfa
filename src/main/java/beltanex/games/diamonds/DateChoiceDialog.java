/*
 * Builds and shows the Android dialog for a form whose first item is a DateRecord and second a
 * ChoiceRecord. ScreenManager posts it to the UI thread, run lays out a date picker and a radio
 * group in a scroll view, and the OK button hands both widgets to DateChoiceListener, which writes
 * them back into the same record objects.
 */
package beltanex.games.diamonds;

import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Vector;

final class DateChoiceDialog implements Runnable {

    DateChoiceDialog(FormScreen form, GameActivity activity) {
        screen = form;
        this.activity = activity;
    }

    @Override
    public final void run() {
        ScrollView scrollview = new ScrollView(activity);
        scrollview.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout linearlayout = new LinearLayout(activity);
        linearlayout.setOrientation(LinearLayout.VERTICAL);
        linearlayout.setLayoutParams(new android.view.ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scrollview.addView(linearlayout);
        // The cast relies on ScreenManager choosing this dialog only for a two-item form with a
        // DateRecord first and a ChoiceRecord second.
        DateRecord daterecord = (DateRecord) screen.items.get(0);
        TextView textview = new TextView(activity);
        textview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textview.setText(null);
        textview.setGravity(Gravity.CENTER_HORIZONTAL);
        linearlayout.addView(textview);
        // Without a stored date the picker opens on the current day, since getInstance starts at
        // the present time.
        Calendar calendar = Calendar.getInstance();
        if (daterecord.date != null)
            calendar.setTime(daterecord.date);
        DatePicker datepicker = new DatePicker(activity);
        datepicker.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Both sides use zero-based months, so they pass unchanged.
        datepicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        linearlayout.addView(datepicker);
        // Index 1 holds the choice; its options become the radio buttons in order.
        ChoiceRecord choicerecord = (ChoiceRecord) screen.items.get(1);
        textview = new TextView(activity);
        textview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textview.setText(null);
        textview.setGravity(Gravity.CENTER_HORIZONTAL);
        linearlayout.addView(textview);
        RadioGroup radiogroup = new RadioGroup(activity);
        radiogroup.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < choicerecord.options.length; i++) {
            RadioButton radiobutton = new RadioButton(activity);
            // Each button's id is its option index, so the listener's getCheckedRadioButtonId
            // reads back the index directly, e.g. the third option gives 2.
            radiobutton.setId(i);
            radiobutton.setText(String.valueOf(choicerecord.options[i]));
            radiogroup.addView(radiobutton, i, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        // A selected value of -1 checks nothing, and if nothing is checked when OK is pressed the
        // listener stores -1.
        radiogroup.check(choicerecord.selected);
        linearlayout.addView(radiogroup);
        // setCancelable(false) stops the back key from dismissing the dialog, so it closes only
        // through its buttons.
        android.app.AlertDialog.Builder builder = (new android.app.AlertDialog.Builder(
                activity)).setCancelable(false).setTitle(null)
                .setView(scrollview).setPositiveButton(activity.positiveLabel,
                        new DateChoiceListener(this, daterecord, datepicker,
                                choicerecord, radiogroup));
        // The negative button is offered only when a command of type 3 exists.
        if (FormScreen.findCommand(3) != null)
            builder.setNegativeButton(activity.negativeLabel, new DateChoiceCancelListener(this));
        builder.show();
    }

    final FormScreen screen;
    private GameActivity activity;
}
