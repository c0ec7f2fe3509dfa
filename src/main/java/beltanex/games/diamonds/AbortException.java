package beltanex.games.diamonds;

/**
 * Checked exception. onActivityResult turns it into onKeyUp(Integer.MAX_VALUE).
 */
public final class AbortException extends Exception {
}
