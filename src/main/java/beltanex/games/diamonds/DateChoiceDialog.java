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

/**
 * Posted to the UI thread. It builds a non-cancelable alert with a date picker and a radio group
 * bound to the screen's records.
 */
final class DateChoiceDialog implements Runnable {

    DateChoiceDialog(FormScreen form, GameActivity activity) {
        screen = form;
        this.activity = activity;
    }

    @Override
    public final void run() {
        ScrollView scrollview = new ScrollView(activity);
        // -1 and -2 are LayoutParams MATCH_PARENT and WRAP_CONTENT.
        scrollview.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                -1, -1));
        LinearLayout linearlayout = new LinearLayout(activity);
        // Orientation 1 is LinearLayout.VERTICAL.
        linearlayout.setOrientation(1);
        linearlayout.setLayoutParams(new android.view.ViewGroup.LayoutParams(-1, -1));
        scrollview.addView(linearlayout);
        DateRecord daterecord = (DateRecord) screen.items.get(0);
        TextView textview = new TextView(activity);
        textview.setLayoutParams(new LayoutParams(-1, -2));
        textview.setText(null);
        textview.setGravity(Gravity.CENTER_HORIZONTAL);
        linearlayout.addView(textview);
        Calendar calendar = Calendar.getInstance();
        if (daterecord.date != null)
            calendar.setTime(daterecord.date);
        DatePicker datepicker = new DatePicker(activity);
        datepicker.setLayoutParams(new LayoutParams(-1, -2));
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; both sides use zero-based
        // months, so they pass unchanged.
        datepicker.updateDate(calendar.get(1), calendar.get(2),
                calendar.get(5));
        linearlayout.addView(datepicker);
        ChoiceRecord choicerecord = (ChoiceRecord) screen.items.get(1);
        textview = new TextView(activity);
        textview.setLayoutParams(new LayoutParams(-1, -2));
        textview.setText(null);
        textview.setGravity(Gravity.CENTER_HORIZONTAL);
        linearlayout.addView(textview);
        RadioGroup radiogroup = new RadioGroup(activity);
        radiogroup.setLayoutParams(new LayoutParams(-1, -2));
        for (int i = 0; i < choicerecord.options.length; i++) {
            RadioButton radiobutton = new RadioButton(activity);
            // The id equals the index, so the checked id read back is the option index.
            radiobutton.setId(i);
            radiobutton.setText(String.valueOf(choicerecord.options[i]));
            radiogroup.addView(radiobutton, i, new LayoutParams(-2, -2));
        }

        // Preselects the stored choice so the group normally has a checked button.
        radiogroup.check(choicerecord.selected);
        linearlayout.addView(radiogroup);
        // Not cancelable, so the dialog closes only through its buttons; only the positive one
        // writes back.
        android.app.AlertDialog.Builder builder = (new android.app.AlertDialog.Builder(
                activity)).setCancelable(false).setTitle(null)
                .setView(scrollview).setPositiveButton(activity.positiveLabel,
                        new DateChoiceListener(this, daterecord, datepicker,
                                choicerecord, radiogroup));
        // The negative button is offered only when a command of type 3 exists.
        if (FormScreen.findCommand(3) != null)
            builder.setNegativeButton(activity.negativeLabel, new OptionsClickListener(this));
        builder.show();
    }

    final FormScreen screen;
    private GameActivity activity;
}
