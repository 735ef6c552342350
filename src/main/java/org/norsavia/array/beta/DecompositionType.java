package org.norsavia.array.beta;

/**
 * How the outermost axis of a parallel array is split over processes: BLOCK gives each process
 * one contiguous block.
 */
public enum DecompositionType {
	/**
	 * The only mode: each process holds one contiguous range of the outermost axis.
	 */
	BLOCK
}
