/*
 * Holds owned purchases in a map keyed by SKU, which code in the package fills directly through
 * the package-visible field; getProduct returns null for an unknown SKU.
 */
package beltanex.games.diamonds;

import java.util.HashMap;

/**
 * The purchases the user owns, by SKU.
 */
public final class Inventory {
	final HashMap<String, ProductInfo> products = new HashMap<String, ProductInfo>();

	public ProductInfo getProduct(String sku) {
		return products.get(sku);
	}
}
