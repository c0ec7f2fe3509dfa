/*
 * Reads the whole stream into memory, walks the RIFF chunks to find the format and sample data,
 * and copies the samples into one static AudioTrack. start rewinds and replays that buffer, and
 * sets loop points when more than one pass is wanted. getState does not query the track: it
 * compares the elapsed wall time with the sound's duration times the loop count. The
 * state-changing methods synchronize on the player.
 */
package beltanex.games.diamonds;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A J2ME player for PCM WAV data, over a static AudioTrack. getState is the player state: 300
 * ready, 400 playing until the sound has played its loops; setLoopCount sets the loop count (-1 for
 * ever).
 */
public final class WavPlayer implements Player {
	/**
	 * Volume from 0 to 100.
	 */
	public int volume = 100;
	private final AudioTrack track;
	private final int frames;
	private final long durationMillis;
	private int loops = 1;
	private int state = 300;
	private long startTime;

	public WavPlayer(InputStream input) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		// Reading ends at the first read that returns 0 or -1.
		for (int n; (n = input.read(chunk)) > 0;)
			buffer.write(chunk, 0, n);
		byte[] wav = buffer.toByteArray();
		// The header must read "RIFF" at bytes 0 to 3 and "WAVE" at bytes 8 to 11.
		if (wav.length < 12 || !new String(wav, 0, 4, "US-ASCII").equals("RIFF") || !new String(wav, 8, 4, "US-ASCII").equals("WAVE"))
			throw new IOException("not a WAV file");
		// These defaults apply when no "fmt " chunk comes before the "data" chunk.
		int channels = 1, rate = 8000, bits = 16, dataStart = -1, dataLength = 0;
		for (int pos = 12; pos + 8 <= wav.length;) {
			String id = new String(wav, pos, 4, "US-ASCII");
			int size = littleEndian(wav, pos + 4, 4);
			if (id.equals("fmt ")) {
				// Offsets count from the chunk id: channels at +10, sample rate at +12 and bits
				// per sample at +22, as the WAV format lays them out.
				channels = littleEndian(wav, pos + 10, 2);
				rate = littleEndian(wav, pos + 12, 4);
				bits = littleEndian(wav, pos + 22, 2);
			} else if (id.equals("data")) {
				dataStart = pos + 8;
				// If a data chunk claims more bytes than remain, it is cut to the bytes actually
				// present.
				dataLength = Math.min(size, wav.length - dataStart);
				break;
			}
			// Chunks are padded to an even length, so a chunk of size 5 advances 8 + 5 + 1 = 14
			// bytes.
			pos += 8 + size + (size & 1);
		}
		if (dataStart < 0 || dataLength <= 0)
			throw new IOException("no sound data");
		// For example, 16-bit stereo gives 4-byte frames, and 44100 frames at 22050 Hz last 44100
		// * 1000 / 22050 = 2000 ms.
		int frameSize = channels * bits / 8;
		frames = dataLength / frameSize;
		durationMillis = frames * 1000L / rate;
		track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO,
				bits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT, frames * frameSize, AudioTrack.MODE_STATIC);
		track.write(wav, dataStart, frames * frameSize);
	}

	private static int littleEndian(byte[] data, int pos, int bytes) {
		int value = 0;
		// Reads from the last byte down to the first, so the bytes 0x10 0x27 become 0x2710 =
		// 10000.
		for (int i = bytes - 1; i >= 0; --i)
			value = value << 8 | data[pos + i] & 0xFF;
		return value;
	}

	public synchronized int getState() {
		// Playing ends only by elapsed time: a 2000 ms sound with 3 loops returns to 300 after
		// 6000 ms. A loop count of 0 or less stays at 400 until stop is called.
		if (state == 400 && loops > 0 && System.currentTimeMillis() - startTime >= durationMillis * loops)
			state = 300;
		return state;
	}

	public synchronized void setLoopCount(int count) {
		loops = count;
	}

	public synchronized void start() {
		// Stopping and reloading the static data makes each start play from frame 0.
		track.stop();
		track.reloadStaticData();
		if (loops != 1)
			track.setLoopPoints(0, frames, loops < 0 ? -1 : loops - 1);
		applyVolume();
		track.play();
		startTime = System.currentTimeMillis();
		state = 400;
	}

	public synchronized void stop() {
		track.stop();
		state = 300;
	}

	public synchronized void close() {
		track.release();
		// After release the track cannot be used again; state 0 marks this.
		state = 0;
	}

	/**
	 * Only the volume control is offered.
	 */
	public Control getControl(String name) {
		// Any name ending in VolumeControl matches, and each call returns a new control bound to
		// this player.
		return name.endsWith("VolumeControl") ? new VolumeControlImpl(this) : null;
	}

	final void applyVolume() {
		// Both channels get the same gain, so a volume of 50 becomes 0.5.
		track.setStereoVolume(volume / 100f, volume / 100f);
	}
}
