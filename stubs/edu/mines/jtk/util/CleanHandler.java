/*
 * Stand-in for the Mines Java Toolkit (edu.mines.jtk), which no package registry serves: only the
 * member this project calls.
 */
package edu.mines.jtk.util;

import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * A console handler that prints each log record on one plain line.
 */
public class CleanHandler extends ConsoleHandler {

	public CleanHandler() {
		setFormatter(new Formatter() {
			@Override
			public String format(LogRecord record) {
				return formatMessage(record) + System.lineSeparator();
			}
		});
	}

	/** Replaces the handlers of the root logger with one CleanHandler. */
	public static void setDefaultHandler() {
		Logger root = Logger.getLogger("");
		for (Handler handler : root.getHandlers()) {
			root.removeHandler(handler);
		}
		root.addHandler(new CleanHandler());
	}
}
