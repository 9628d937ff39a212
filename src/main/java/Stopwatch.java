/**
 * Times frames from the last start; waitFor sleeps only for whatever remains of the given
 * duration, and an interrupted sleep is ignored.
 */
public final class Stopwatch {

	private long startTime;

	public final void start() {
		startTime = System.currentTimeMillis();
	}
	
	public final int elapsed() {
		return (int) (System.currentTimeMillis() - startTime);
	}	

	public final void waitFor(long duration) {
		long remainingTime = duration - elapsed();
		if (remainingTime > 0) {
			try {
				Thread.sleep(remainingTime);
			} catch (Exception error) {
			}
		}
	}

}
