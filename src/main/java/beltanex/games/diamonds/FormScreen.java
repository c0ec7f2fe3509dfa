package beltanex.games.diamonds;

import java.util.Vector;

/**
 * A form (the J2ME Form) whose items the ScreenManager presents as an Android dialog.
 * 
 * @see InputScreen
 * @see ScreenManager
 */
public final class FormScreen extends InputScreen
{
  /**
   * The form's items: TextEntry, DateRecord and ChoiceRecord.
   */
  public Vector items = new Vector();

}
