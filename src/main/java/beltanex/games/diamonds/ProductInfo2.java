package beltanex.games.diamonds;

/**
 * Screen lookups match on kind, and on value as well for kind 4.
 */
public final class ProductInfo2
{
  public String sku;
  public int kind;
  public int value;
}
