package org.norsavia.array;

/**
 * Axis orders for transposing an array. The digits name the old axes (1-based) in their new order:
 * T21 swaps axes 1 and 2, T312 and T231 rotate three axes and undo each other. Axes above those
 * named are left in place.
 */
public enum TransposeType {
	T21(1, 0), T213(1, 0, 2), T132(0, 2, 1), T312(2, 0, 1), T231(1, 2, 0), T321(2, 1, 0),
	T1243(0, 1, 3, 2);

	private final int[] _order;

	TransposeType(int... order) {
		_order = order;
	}

	/**
	 * Returns, for each new axis (0-based) of an array of the given rank, the old axis it holds.
	 */
	public int[] getOrder(int rank) {
		int[] order = new int[rank];
		for (int i = 0; i < rank; i++) {
			// Axes from _order.length up map to themselves: T21 at rank 4 gives {1, 0, 2, 3}.
			order[i] = (i < _order.length) ? _order[i] : i;
		}
		return order;
	}
}
