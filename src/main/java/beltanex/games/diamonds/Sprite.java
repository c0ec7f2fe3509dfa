package beltanex.games.diamonds;

/**
 * An image with a per-axis scale factor, each 1 unless changed.
 */
public final class Sprite extends Item {
	
	Image image;
    int scaleX = 1;
    int scaleY = 1;

}
