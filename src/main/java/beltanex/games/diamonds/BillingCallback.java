/*
 * Receives, on the consuming thread, the same purchase list given to consumeAsync together with
 * one result per purchase.
 */
package beltanex.games.diamonds;

import java.util.List;

/**
 * Told when a batch of purchases was consumed; results pair with products by index.
 */
public interface BillingCallback {
	void refreshItems(List products, List results);
}
