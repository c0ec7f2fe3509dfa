package beltanex.games.diamonds;

/**
 * A screen that receives callbacks for showing, hiding, resizing and touch input. The touch methods take the x-y coordinates of the input.
 * 
 * @see Screen
 */
public class TouchableScreen extends Screen
{
  /**
   * Called when the screen is set as the current screen.
   */
  public void onShow()
  {
  }

  /**
   * Called when a key is released.
   */
  public void keyReleased(int code)
  {
  }

  /**
   * Called when the game window's surface is resized.
   */
  public void onResize(int width, int height)
  {
  }

  /**
   * Called when the screen stops being the current screen.
   */
  public void onHide()
  {
  }

  /**
   * Called when a key is pressed.
   */
  public void keyPressed(int code)
  {
  }

  /**
   * Called when the player starts touching the screen.
   */
  public void onTouchDown(int x, int y)
  {
  }

  /**
   * Called when the player stops touching the screen.
   */
  public void onTouchUp(int x, int y)
  {
  }

  /**
   * Called when the player moves their finger across the screen.
   */
  public void onTouchMove(int x, int y)
  {
  }
}
