/*
 * Writes the clamped level onto the shared WavPlayer, so every control made for that player sees
 * the same volume.
 */
package beltanex.games.diamonds;

/**
 * The J2ME volume control of a WavPlayer; levels are 0 to 100.
 */
public final class VolumeControlImpl implements Control {
	public final WavPlayer player;

	VolumeControlImpl(WavPlayer player) {
		this.player = player;
	}

	public int setVolume(int level) {
		// For example, 150 stores 100 and -5 stores 0; the method returns the clamped value.
		player.volume = Math.max(0, Math.min(100, level));
		player.applyVolume();
		return player.volume;
	}
}
