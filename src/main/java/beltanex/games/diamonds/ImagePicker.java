/*
 * Holds the chosen image along with the box width and height it is scaled into.
 */
package beltanex.games.diamonds;

/**
 * A screen that takes a picture from the gallery, scaled into a box of width x height pixels
 * (each 1 unless changed).
 */
public final class ImagePicker extends InputScreen {
	
	Image image;
    int width = 1;
    int height = 1;

}
