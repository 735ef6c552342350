/*
 * Gives a repeatable float sequence for a seed, mapped onto the range.
 */
package org.norsavia.util;

import java.util.Random;

/**
 * Seeded random floats in [min, max).
 */
public class RandomRange {

	private final Random _random;
	private final float _min;
	private final float _max;

	public RandomRange(long seed, float min, float max) {
		_random = new Random(seed);
		_min = min;
		_max = max;
	}

	public float nextFloat() {
		// Scales Random's [0,1) draw: with min 2 and max 6, a draw of 0.25 gives 3.
		return _min + (_max - _min) * _random.nextFloat();
	}
}
