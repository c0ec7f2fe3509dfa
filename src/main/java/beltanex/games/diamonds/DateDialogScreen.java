package beltanex.games.diamonds;

/**
 * A screen whose input the ScreenManager presents as an Android dialog.
 * 
 * @see Item
 * @see ScreenManager
 */
public final class DateDialogScreen extends Item
{

}
