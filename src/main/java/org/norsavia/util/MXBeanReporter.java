package org.norsavia.util;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;

/**
 * Reports memory use as the platform's memory MXBeans give it.
 */
public class MXBeanReporter {

	/**
	 * 1 MB is 1048576 bytes.
	 */
	private static final double MB = 1024.0 * 1024.0;

	/** A line of heap use, ending in a line separator. */
	public String getHeapMemoryUsage() {
		return "Heap: " + format(ManagementFactory.getMemoryMXBean().getHeapMemoryUsage())
				+ System.lineSeparator();
	}

	/** Prints heap, non-heap and each memory pool. */
	public void printReport() {
		// print, not println: the line already ends in a separator.
		System.out.print(getHeapMemoryUsage());
		System.out.println("Non-heap: "
				+ format(ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage()));
		for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
			System.out.println("  " + pool.getName() + " (" + pool.getType() + "): "
					+ format(pool.getUsage()));
		}
	}

	private static String format(MemoryUsage usage) {
		// getMax() is -1 when no maximum is defined, which prints as -0.0 MB.
		return String.format("used %.1f MB, committed %.1f MB, max %.1f MB", usage.getUsed() / MB,
				usage.getCommitted() / MB, usage.getMax() / MB);
	}
}
