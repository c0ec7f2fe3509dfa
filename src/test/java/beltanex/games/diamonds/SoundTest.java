/*
 * Robolectric tests of SoundPlayer: board sounds go through its request queue to the matching
 * Player, sound off queues nothing, leaving the board closes the player, and the queue caps at
 * five requests while -1 stops what plays.
 */
package beltanex.games.diamonds;

import static beltanex.games.diamonds.Driver.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	@After
	public void tearDown() {
		finish();
	}

	static Player[] players(SoundPlayer sound) throws Exception {
		return (Player[])field(sound, "players");
	}

	@Test
	public void boardEventsPlayTheirSounds() throws Exception {
		GemBoardScreen board = BoardTest.playing(1);
		SoundPlayer sound = (SoundPlayer)field(board, "sound");
		Player[] players = players(sound);
		// Each id indexes the players array, so request id must reach players[id].
		for (int id : new int[]{0, 1, 2, 3, 5, 6, 7, 8, 9, 10, 4}) {
			Player player = players[id];
			// Enqueueing and the lastElement check share queueLock, so the request just added is
			// read before the lock is released.
			synchronized (sound.queueLock) {
				board.playSound(id);
				assertEquals(id, ((SoundRequest)sound.queue.lastElement()).soundIndex);
			}
			assertTrue("sound " + id, until(() -> player.getState() == 400));
		}
	}

	@Test
	public void withSoundOffNothingPlays() throws Exception {
		GemBoardScreen board = BoardTest.playing(1);
		((DiamondsGame)activity.engine).toggleSound();
		SoundPlayer sound = (SoundPlayer)field(board, "sound");
		synchronized (sound.queueLock) {
			board.playSound(0);
			assertTrue(sound.queue.isEmpty());
		}
	}

	@Test
	public void leavingTheBoardEndsThePlayer() throws Exception {
		GemBoardScreen board = BoardTest.playing(1);
		SoundPlayer sound = (SoundPlayer)field(board, "sound");
		// Event 11 with 102 leaves the board for the map; the player is then marked closing and
		// later drops its queue.
		activity.engine.postEvent(11, Integer.valueOf(102));
		assertTrue(until(() -> canvas().screen instanceof MapScreen));
		assertTrue(sound.closing);
		assertTrue(until(() -> sound.queue == null));
	}

	@Test
	public void theQueueTakesFiveAndMinusOneStopsWhatPlays() throws Exception {
		launch();
		SoundPlayer sound = new SoundPlayer(new String[]{"sswok", "sswfail", "sexl", "sexlb", "sfg", "seg", "sfig", "std", "ssk", "sf", "sbr"});
		synchronized (sound.queueLock) {
			// With queueLock held nothing is drained, so five requests fit and the sixth is
			// refused.
			for (int i = 0; i < 5; ++i)
				assertTrue(sound.playSound(1));
			assertFalse(sound.playSound(1));
		}
		assertTrue(until(() -> sound.queue.isEmpty()));
		Player player = players(sound)[0];
		player.setLoopCount(-1);
		player.start();
		assertEquals(400, player.getState());
		sound.playSound(-1);
		assertTrue(until(() -> player.getState() == 300));
		// Wakes whatever waits on waitLock with closing set, so the player can end after the test.
		synchronized (sound.waitLock) {
			sound.closing = true;
			sound.waitLock.notifyAll();
		}
	}
}
