/*
 * A GameSurfaceView that only passes its context and layout attributes upward.
 */
package beltanex.games.diamonds;

import android.content.Context;
import android.util.AttributeSet;

public class MainView extends GameSurfaceView {
	
	public MainView(Context c, AttributeSet a) {
		super(c, a);
    }

}
