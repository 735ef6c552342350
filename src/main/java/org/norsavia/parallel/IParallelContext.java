package org.norsavia.parallel;

/**
 * The group of processes an array is spread over.
 */
public interface IParallelContext {

	/** This process's index, from 0 to getSize()-1. */
	int getRank();

	/** The number of processes. */
	int getSize();
}
