/**
 * Sine and cosine of an angle in degrees, in 16.16 fixed point.
 */
public final class Trig {
	public static int sin(int degrees) {
		return (int) (Math.sin(Math.toRadians(degrees)) * 65536);
	}

	public static int cos(int degrees) {
		return (int) (Math.cos(Math.toRadians(degrees)) * 65536);
	}
}
