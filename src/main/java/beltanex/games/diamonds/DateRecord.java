package beltanex.games.diamonds;

import java.util.Date;

/**
 * Holds the date of a date input.
 */
public final class DateRecord extends FormItem
{
  /**
   * Set from the date picker; when null, the dialog starts at the current date.
   */
  public Date date;
}
