package beltanex.games.diamonds;

/**
 * Adds lives and game lifecycle controls to product lookup.
 */
public interface PurchaseController extends ProductCatalog {
	int getLives();
	void setLives(final int count);
	void restart();
	void pause() throws AbortException;
	void resume();
}
