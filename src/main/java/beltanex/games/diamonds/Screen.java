package beltanex.games.diamonds;

import java.util.Vector;

/**
 * The base class of the screens handled by the ScreenManager. It also looks up the current screen's commands by type or priority.
 * 
 * @see TouchableScreen
 */
public class Screen
{
  /**
   * The screen's commands (J2ME Commands), searched by findCommand and findCommandByPriority.
   */
  public Vector commands = new Vector();

  /**
   * Returns the first command of the given type, or null if none matches.
   */
  public static Command findCommand(int commandType)
  {
    Command candidate = null;
    Vector commands = ScreenManager.instance.currentScreen.commands;

    for (int i = 0; i < commands.size(); ++i)
    {
      Command command = (Command)commands.get(i);
      if (command.commandType == commandType)
      {
        candidate = command;
        break;
      }
    }

    return candidate;
  }

  /**
   * Returns the command of type 4 with the given priority, or null.
   */
  public static Command findCommandByPriority(int priority)
  {
    Command found = null;

    Vector commands = ScreenManager.instance.currentScreen.commands;
    int i = 0;
    do
    {
      if (i >= commands.size())
        break;
      Command command = (Command)commands.get(i);
      // Needs both type 4 and a matching priority; the first match wins.
      if (command.commandType == 4 && command.priority == priority)
      {
        found = command;
        break;
      }
      i++;
    } while (true);
    return found;
  }

  /**
   * The screen's input is committed: looks up the command of type 4 (OK), falling back to type 3 (cancel).
   */
  public static void commit()
  {
    Command command = findCommand(4);
    if (command == null)
      command = findCommand(3);
  }

  /**
   * The isActive method allows a screen to know whether it is the current screen.
   */
  public final boolean isActive()
  {
    // Compares by identity and needs ScreenManager.instance to exist.
    return ScreenManager.instance.currentScreen == this;
  }
}
