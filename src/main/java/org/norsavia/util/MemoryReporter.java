package org.norsavia.util;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;

/**
 * Reports the heap in use and its peak since the last reset().
 */
public class MemoryReporter {

	private static final double MB = 1024.0 * 1024.0;

	/** One line: the heap in use and the peak of the heap pools since the last reset, in MB. */
	public String getMemoryUsage() {
		long used = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getUsed();
		long peak = 0;
		for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
			if (pool.getType() == MemoryType.HEAP) {
				// Each pool's peak may come at a different time, so the sum can exceed the heap
				// ever in use at once.
				peak += pool.getPeakUsage().getUsed();
			}
		}
		// Math.max keeps the reported peak from falling below current use.
		return String.format("heap used %.1f MB, peak %.1f MB", used / MB,
				Math.max(used, peak) / MB);
	}

	/** Starts a new peak. */
	public void reset() {
		for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
			// Non-heap pools are reset too.
			pool.resetPeakUsage();
		}
	}
}
