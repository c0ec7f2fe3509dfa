/*
 * Holds the current screen in a shared static instance and, when the screen changes, runs the hide
 * and show callbacks and opens the matching Android dialog.
 */
package beltanex.games.diamonds;

import java.util.Vector;

/**
 * Keeps track of the current screen.
 * 
 * @see Screen
 */
public final class ScreenManager
{
  public static ScreenManager instance = null;

  public Screen currentScreen;

  /**
   * Sets the current screen. Touchable screens are notified when they are shown or hidden, and input screens get their Android dialog opened on the UI thread.
   * 
   * @see Screen
   * @see TouchableScreen
   */
  public final void setScreen(Screen screen)
  {
    // Setting the same screen again only repeats onShow; no dialog is opened again.
    if (currentScreen == screen)
    {
      if (currentScreen instanceof TouchableScreen)
        ((TouchableScreen)currentScreen).onShow();
    }
    else
    {
      if (currentScreen != null && currentScreen instanceof TouchableScreen)
        ((TouchableScreen)currentScreen).onHide();
      // The old screen is hidden before the field changes, so onHide runs while it is still
      // current.
      currentScreen = screen;
      if (currentScreen instanceof TouchableScreen)
        ((TouchableScreen)currentScreen).onShow();
      // Dialog tasks go through runOnUiThread, so the views are built on the UI thread whichever
      // thread calls setScreen.
      if (currentScreen instanceof ContactPicker)
      {
        ContactPicker ContactPickerScreen = (ContactPicker)currentScreen;
        GameActivity gs = GameActivity.instance;
        gs.runOnUiThread(new TextInputDialogTask(ContactPickerScreen, gs));
      }
      else if (currentScreen instanceof FormScreen)
      {
        FormScreen ds = (FormScreen)currentScreen;
        GameActivity gs = GameActivity.instance;

        // Forms are matched by exact item count and types: a date with a choice, four text entries
        // with a choice, or two text entries with a choice; any other form opens no dialog.
        if (ds.items.size() == 2 && ds.items.get(0) instanceof DateRecord && ds.items.get(1) instanceof ChoiceRecord)
          gs.runOnUiThread(new DateChoiceDialog(ds, gs));
        else if (ds.items.size() == 5 && ds.items.get(0) instanceof TextEntry && ds.items.get(1) instanceof TextEntry && ds.items.get(2) instanceof TextEntry
            && ds.items.get(3) instanceof TextEntry && ds.items.get(4) instanceof ChoiceRecord)
          gs.runOnUiThread(new FourInputDialog(ds, gs));
        else if (ds.items.size() == 3 && ds.items.get(0) instanceof TextEntry && ds.items.get(1) instanceof TextEntry && ds.items.get(2) instanceof ChoiceRecord)
          gs.runOnUiThread(new TwoInputDialog(ds, gs));
      }
      else if (currentScreen instanceof MenuData)
      {
        MenuData menu = (MenuData)currentScreen;
        GameActivity gs = GameActivity.instance;
        gs.runOnUiThread(new MenuDialog(menu, gs));
      }
    }
  }
}
