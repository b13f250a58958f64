/*
 * Cubic easing where end is the change added to begin, so both curves return begin + end when time
 * equals duration.
 */
package com.ss.android.uilib.easing;

public class CubicEasing implements Easing {

	@Override
	public double easeOut(double time, double begin, double end, double duration) {
		double temp = time / duration - 1;
		return end * (temp * temp * temp + 1) + begin;
	}

	@Override
	public double easeInOut(double time, double begin, double end, double duration) {
		// The two halves meet at time = duration/2: temp is 1 there, and both branches give begin
		// + end/2.
		double temp = time / (duration / 2);
		if (temp < 1) {
			return end / 2 * temp * temp * temp + begin;
		}
		temp -= 2;
		return end / 2 * (temp * temp * temp + 2) + begin;
	}
}
