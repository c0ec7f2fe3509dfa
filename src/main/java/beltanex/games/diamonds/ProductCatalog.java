package beltanex.games.diamonds;

/**
 * findProduct looks up product details by SKU string.
 */
public interface ProductCatalog {
	ProductDetails findProduct(final String sku);
}
