/*
 * The part of the J2ME Player interface the game uses; WavPlayer implements it, and stop is
 * declared to throw MediaException.
 */
package beltanex.games.diamonds;

/**
 * A J2ME media player: its state (300 prefetched, 400 started), loop count, start, stop and close.
 */
public interface Player extends Controllable {
	int getState();
	void setLoopCount(final int count);
	void start();
	void stop() throws MediaException;
	void close();
}
