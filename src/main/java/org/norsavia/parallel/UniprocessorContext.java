package org.norsavia.parallel;

/**
 * A context of one process: rank 0 of 1.
 */
public class UniprocessorContext implements IParallelContext {

	/**
	 * With rank 0 of 1, ParallelArray's block is the whole outermost axis, {0, n}.
	 */
	public int getRank() {
		return 0;
	}

	public int getSize() {
		return 1;
	}
}
