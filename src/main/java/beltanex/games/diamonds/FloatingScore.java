/*
 * Shows a score label that rises up the screen from a position set by the screen width and scale.
 * initStatics must run before any instance is built, because the constructor reads the shared font
 * and the cached label widths.
 */
package beltanex.games.diamonds;

public final class FloatingScore {
	private static int screenWidth = Integer.MIN_VALUE;
	private static int scale;
	private static DiamondsGame game;
	public long startTime;
	private String text;
	private int left;
	private int top;
	private static String[] labels = new String[]{"10", "20", "30", "40", "50", "60", "70", "80", "90", "100"};
	private static int[] labelWidths = new int[10];
	
	public FloatingScore(int score, int x, int y, long startTime) {
		int width;
		// Multiples of 10 up to 100 reuse the widths measured in initStatics; any other score is
		// measured here.
		if(score <= 100 && score % 10 == 0) {
			final int index = (score / 10) - 1;
			this.text = labels[index];
			width = labelWidths[index];
		} else {
			this.text = String.valueOf(score);
			width = game.font.stringWidth(text);
		}
		
		int dx = scale * x;
		left = (screenWidth - width >> 1) + dx;
		top = (screenWidth - game.font.lineHeight >> 1) + (scale * y);
		this.startTime = startTime + 1000;
	}

	public static void initStatics(int screenWidth, int scale, DiamondsGame game) {
		FloatingScore.screenWidth = screenWidth;
		FloatingScore.scale = scale;
		FloatingScore.game = game;
		for(int i = 0; i < labels.length; i++)
			labelWidths[i] = FloatingScore.game.font.stringWidth(labels[i]);
	}

	public final void draw(Graphics g, long currentTime) {
		// startTime holds start + 1000, so i is the time since start. Nothing is drawn before
		// start, and after 500 ms the text has risen half a screen width.
		int i = (int) (1000 - (startTime - currentTime));
		if(i >= 0) {
			int offset = (i * screenWidth) / 1000;
			game.font.drawString(g, text, left, top - offset, 0);
		}
	}
}
