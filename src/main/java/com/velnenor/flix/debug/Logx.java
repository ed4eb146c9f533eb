package com.velnenor.flix.debug;

import android.util.Log;

/**
 * Wrapper for Log that outputs the calling method name and allows for easy
 * overriding of tag and prefix.
 * <p/>
 * Usage:<br/>
 * 
 * <pre>
 * public class MyClass {
 * 	private static final String TAG = &quot;MyClassImpl&quot;;
 * 
 * 	public void myMethod() {
 * 		Logx.setLogTag(TAG);
 * 		Logx.setPrefix(&quot;MyPrefix&quot;);
 * 		Logx.i(&quot;Hello&quot;);
 * 	}
 * }
 * </pre>
 */
public class Logx {

	/**
	 * Empty tag until setLogTag is called.
	 */
	static String sLogTag = "";
	/**
	 * Null means no prefix is written.
	 */
	static String sPrefix;
	static boolean sShowThreadName;
	static boolean sShowMethodName;
	static boolean sFastLogging;
	/**
	 * Clickable output is padded with these spaces, so the file and line reference lines up at
	 * this string's length.
	 */
	static String sSpaces = "                                                                                                                                                              ";
	static boolean sClickable;

	static {
		setFastLogging(false);
		setShowThreadName(true);
		setShowMethodName(true);
		setClickable(false);
	}

	/**
	 * Default log tag
	 * 
	 * @param logTag
	 *            the tag to log with
	 */
	public static void setLogTag(String logTag) {
		sLogTag = logTag;
	}

	/**
	 * A logging prefix
	 * 
	 * @param prefix
	 *            the prefix put before each message
	 */
	public static void setPrefix(String prefix) {
		sPrefix = prefix;
	}

	/**
	 * Toggle fast logging on a global level
	 * 
	 * @param enabled
	 *            true to log messages without any formatting
	 */
	public static void setFastLogging(boolean enabled) {
		sFastLogging = enabled;
	}

	/**
	 * Toggle show thread name on a global level
	 * 
	 * @param show
	 *            true to show the thread name
	 */
	public static void setShowThreadName(boolean show) {
		sShowThreadName = show;
	}

	/**
	 * Toggle show method name on a global level
	 * 
	 * @param show
	 *            true to show the method name
	 */
	public static void setShowMethodName(boolean show) {
		sShowMethodName = show;
	}

	/**
	 * Toggle clickable logging on a global level
	 * 
	 * @param show
	 *            true to append the file name and line number
	 */
	public static void setClickable(boolean show) {
		sClickable = show;
	}

	/*
	 * These members are not private so that Logx.Short can use them
	 */

	// Log calls all have another stack trace line on top, that depth is hard
	// coded
	static String formatMessage(String message, int stackOffset, boolean longFormat) {
		// Fast logging returns the message as is, without even the prefix.
		if (!sFastLogging) {
			StringBuilder buf = new StringBuilder();

			if (sPrefix != null) {
				buf.append(sPrefix).append(" ");
			}

			// The stack is captured only in long format and only if a flag needs it, since
			// getStackTrace is costly.
			if (longFormat && (sShowThreadName || sShowMethodName || sClickable)) {
				StackTraceElement[] elements = new Throwable().getStackTrace();
				StackTraceElement element = elements[stackOffset];

				if (sShowThreadName) {
					buf.append("[").append(Thread.currentThread().getName()).append("] ");
				}
				if (sShowMethodName) {
					String className = element.getClassName();
					buf.append(className.substring(className.lastIndexOf('.') + 1))
							.append(".");
					buf.append(element.getMethodName()).append("()");
				}
				// remove last space char

				if (buf.length() > 0 && buf.charAt(buf.length() - 1) == ' ') {
					buf.setLength(buf.length() - 1);
				}

				buf.append(": ");
				buf.append(message);

				if (sClickable) {
					// At least 4 spaces, so messages longer than the padding still get a gap
					// before the link.
					int spaceCount = Math.max(4, sSpaces.length() - buf.length());
					buf.append(sSpaces, 0, spaceCount).append(" at ").append("(")
							.append(element.getFileName() + ":" + element.getLineNumber())
							.append(") ");
				}

				message = buf.toString();
			} else {
				// Short format, or no flags set: prefix plus message, with no ": " separator.
				message = buf.append(message).toString();
			}
		}
		return message;
	}

	static String toStringSafe(Object message) {
		// Null becomes "null" instead of throwing.
		return message != null ? message.toString() : "null";
	}

	/*
	 * Long formatting
	 */

	// ***** ERROR *****

	public static void e() {
		// An empty message still logs the caller's location in long format.
		Log.e(sLogTag, formatMessage("", 2, true));
	}

	public static void e(String message) {
		Log.e(sLogTag, formatMessage(message, 2, true));
	}

	public static void e(Object message) {
		Log.e(sLogTag, formatMessage(toStringSafe(message), 2, true));
	}
	
	public static void e(String message, Throwable t) {
		// Passing the Throwable makes Log append its stack trace.
		Log.e(sLogTag, formatMessage(message, 2, true), t);
	}

	// ***** WARNING *****

	public static void w() {
		Log.w(sLogTag, formatMessage("", 2, true));
	}

	public static void w(String message) {
		Log.w(sLogTag, formatMessage(message, 2, true));
	}

	public static void w(Object message) {
		Log.w(sLogTag, formatMessage(toStringSafe(message), 2, true));
	}
	
	public static void w(String message, Throwable t) {
		Log.w(sLogTag, formatMessage(message, 2, true), t);
	}

	// ***** INFORMATION *****

	public static void i() {
		Log.i(sLogTag, formatMessage("", 2, true));
	}

	public static void i(String message) {
		Log.i(sLogTag, formatMessage(message, 2, true));
	}

	public static void i(Object message) {
		Log.i(sLogTag, formatMessage(toStringSafe(message), 2, true));
	}

	// ***** DEBUG *****

	public static void d() {
		Log.d(sLogTag, formatMessage("", 2, true));
	}

	public static void d(String message) {
		Log.d(sLogTag, formatMessage(message, 2, true));
	}

	public static void d(Object message) {
		Log.d(sLogTag, formatMessage(toStringSafe(message), 2, true));
	}

	// ***** VERBOSE *****

	public static void v() {
		Log.v(sLogTag, formatMessage("", 2, true));
	}

	public static void v(String message) {
		Log.v(sLogTag, formatMessage(message, 2, true));
	}

	public static void v(Object message) {
		Log.v(sLogTag, formatMessage(toStringSafe(message), 2, true));
	}

	/**
	 * Short formatting: logs only the prefix and the message, without thread
	 * name, method name or file/line links.
	 */
	public static class Short {

		// ***** ERROR *****

		public static void e() {
			Log.e(sLogTag, formatMessage("", 2, false));
		}

		public static void e(String message) {
			Log.e(sLogTag, formatMessage(message, 2, false));
		}

		public static void e(Object message) {
			Log.e(sLogTag, formatMessage(toStringSafe(message), 2, false));
		}

		public static void e(String message, Throwable t) {
			Log.e(sLogTag, formatMessage(message, 2, false), t);
		}

		// ***** WARNING *****

		public static void w() {
			Log.w(sLogTag, formatMessage("", 2, false));
		}

		public static void w(String message) {
			Log.w(sLogTag, formatMessage(message, 2, false));
		}

		public static void w(Object message) {
			Log.w(sLogTag, formatMessage(toStringSafe(message), 2, false));
		}

		public static void w(String message, Throwable t) {
			Log.w(sLogTag, formatMessage(message, 2, false), t);
		}

		// ***** INFORMATION *****

		public static void i() {
			Log.i(sLogTag, formatMessage("", 2, false));
		}

		public static void i(String message) {
			Log.i(sLogTag, formatMessage(message, 2, false));
		}

		public static void i(Object message) {
			Log.i(sLogTag, formatMessage(toStringSafe(message), 2, false));
		}

		// ***** DEBUG *****

		public static void d() {
			Log.d(sLogTag, formatMessage("", 2, false));
		}

		public static void d(String message) {
			Log.d(sLogTag, formatMessage(message, 2, false));
		}

		public static void d(Object message) {
			Log.d(sLogTag, formatMessage(toStringSafe(message), 2, false));
		}

		// ***** VERBOSE *****

		public static void v() {
			Log.v(sLogTag, formatMessage("", 2, false));
		}

		public static void v(String message) {
			Log.v(sLogTag, formatMessage(message, 2, false));
		}

		public static void v(Object message) {
			Log.v(sLogTag, formatMessage(toStringSafe(message), 2, false));
		}

	}

}
