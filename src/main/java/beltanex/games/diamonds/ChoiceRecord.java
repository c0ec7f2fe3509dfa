package beltanex.games.diamonds;

/**
 * Holds the selected index of a multiple-choice input.
 */
public final class ChoiceRecord extends FormItem
{
  /**
   * DateChoiceListener stores the checked radio button id here, which equals the option index.
   */
  public int selected;

  /**
   * The labels of the options.
   */
  public Object[] options;
}
