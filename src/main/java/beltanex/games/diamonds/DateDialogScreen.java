package beltanex.games.diamonds;

import java.util.Vector;

/**
 * A screen whose input the ScreenManager presents as an Android dialog.
 * 
 * @see Item
 * @see ScreenManager
 */
public final class DateDialogScreen extends Item
{
  /**
   * The form's items: TextEntry, DateRecord and ChoiceRecord.
   */
  public Vector items = new Vector();

}
