/*
 * Handles the OK button of the date-and-choice dialog: copies the picker's date into the
 * DateRecord and the checked radio index into the ChoiceRecord, then calls FormScreen.commit.
 */
package beltanex.games.diamonds;

import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.RadioGroup;

import java.util.Date;

final class DateChoiceListener implements DialogInterface.OnClickListener {

    DateChoiceListener(DateChoiceDialog datechoicedialog, DateRecord daterecord,
            DatePicker datepicker, ChoiceRecord choicerecord,
            RadioGroup radiogroup) {
        this.parent = datechoicedialog;
        date = daterecord;
        picker = datepicker;
        this.choice = choicerecord;
        group = radiogroup;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        // The deprecated Date constructor counts years from 1900 and months from zero, so the year
        // is offset while the picker's zero-based month passes as is.
        date.date = new Date(picker.getYear() - 1900, picker
                .getMonth(), picker.getDayOfMonth());
        this.choice.selected = group.getCheckedRadioButtonId();
        FormScreen.commit();
    }

    private DateChoiceDialog parent;
    private DateRecord date;
    private DatePicker picker;
    private ChoiceRecord choice;
    private RadioGroup group;
}
