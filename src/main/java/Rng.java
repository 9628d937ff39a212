import java.util.Random;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Random numbers, waiting, and the music.
 */
public final class Rng {
	private static Random random = new Random();
	private static boolean soundOn;
	private static Player music;

	public static int nextInt() {
		return random.nextInt();
	}

	/**
	 * Returns a number from min to max, both included.
	 */
	public static int nextInt(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	/**
	 * Steps the generator, so that play depends on the user's timing.
	 */
	public static void pump() {
		random.nextInt();
	}

	public static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	public static boolean isSoundOn() {
		return soundOn;
	}

	public static void setSoundOn(boolean on) {
		soundOn = on;
		if (!on) {
			stopMusic();
		}
	}

	/**
	 * Plays a MIDI resource while sound is on, replacing the one playing.
	 */
	public static void playTrack(String name, boolean loop) {
		stopMusic();
		if (soundOn) {
			try {
				music = Manager.createPlayer(Rng.class.getResourceAsStream("/" + name), "audio/midi");
				music.setLoopCount(loop ? -1 : 1);
				music.start();
			} catch (Exception e) {
				music = null;
			}
		}
	}

	public static void stopMusic() {
		if (music != null) {
			music.close();
			music = null;
		}
	}
}
