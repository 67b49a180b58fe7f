package com.ibm.jvm.dump.sdff;

/**
 * Shows progress of a long copy: the message, then a dot every so many ticks, then the time taken.
 */
public class SDFFClock {
	int ticksPerDot;
	int ticks;
	/**
	 * Timing starts at construction, so end() reports the time since the message was shown.
	 */
	long start = System.currentTimeMillis();

	public SDFFClock(String message, int ticksPerDot) {
		this.ticksPerDot = ticksPerDot;
		System.out.print(message);
		// print writes no newline, so the flush makes the message appear before the long copy
		// begins.
		System.out.flush();
	}

	public void tick() {
		// ticksPerDot must be positive; zero throws ArithmeticException. With 100, dots appear at
		// ticks 100, 200 and so on.
		if (++ticks % ticksPerDot == 0) {
			System.out.print('.');
			System.out.flush();
		}
	}

	public void end() {
		System.out.println(" done (" + (System.currentTimeMillis() - start) + " ms)");
	}
}
