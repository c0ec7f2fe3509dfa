package beltanex.games.diamonds;

import java.util.Vector;

/**
 * The base class of the screens handled by the ScreenManager. It also looks up product entries by kind or value.
 * 
 * @see TouchableScreen
 */
public class Screen
{
  /**
   * The screen's commands (J2ME Commands), searched by findItem and findItemByValue.
   */
  public Vector products = new Vector();

  /**
   * Returns the first product of the given kind, or null if none matches.
   */
  public static ProductInfo2 findItem(int itemType)
  {
    ProductInfo2 candidate = null;
    Vector products = ScreenManager.instance.currentScreen.products;

    for (int i = 0; i < products.size(); ++i)
    {
      ProductInfo2 product = (ProductInfo2)products.get(i);
      if (product.kind == itemType)
      {
        candidate = product;
        break;
      }
    }

    return candidate;
  }

  /**
   * Returns the product of kind 4 with the given value, or null.
   */
  public static ProductInfo2 findItemByValue(int value)
  {
    ProductInfo2 found = null;

    Vector productList = ScreenManager.instance.currentScreen.products;
    int i = 0;
    do
    {
      if (i >= productList.size())
        break;
      ProductInfo2 productInfo = (ProductInfo2)productList.get(i);
      // Needs both kind 4 and a matching value; the first match wins.
      if (productInfo.kind == 4 && productInfo.value == value)
      {
        found = productInfo;
        break;
      }
      i++;
    } while (true);
    return found;
  }

  /**
   * Looks up the product of kind 4, falling back to kind 3.
   */
  public static void ensureDefaults()
  {
    ProductInfo2 nonConsumableInfo = findItem(4);
    if (nonConsumableInfo == null)
      nonConsumableInfo = findItem(3);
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
