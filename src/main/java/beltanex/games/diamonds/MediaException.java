package beltanex.games.diamonds;

/**
 * A J2ME media error: a player could not stop, or a camera capture failed. onActivityResult turns it into keyPressed(Integer.MAX_VALUE).
 */
public final class MediaException extends Exception {
}
