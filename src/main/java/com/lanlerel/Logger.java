/*
 * A single process-wide logger that writes to the Android log under one shared tag and prefixes
 * each message with the calling thread and source location. Every level except e is switched off
 * by the static debug flag.
 */
package com.lanlerel;

import android.util.Log;

public class Logger {

	private static boolean debug = true;
	private static Logger logger = new Logger();
	private String tag = "debug";

	private Logger() {

	}

	public static Logger getLogger() {
		return logger;
	}

	private String getFunctionName() {
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();

		if (sts == null) {
			return null;
		}

		// Skips native frames, Thread frames such as getStackTrace and Logger's own frames, so the
		// first frame left belongs to the code that called the public log method.
		for (StackTraceElement st : sts) {
			if (st.isNativeMethod()) {
				continue;
			}

			if (st.getClassName().equals(Thread.class.getName())) {
				continue;
			}

			if (st.getClassName().equals(Logger.this.getClass().getName())) {
				continue;
			}

			return "[" + Thread.currentThread().getName() + "("
					+ Thread.currentThread().getId() + "): " + st.getFileName()
					+ ":" + st.getLineNumber() + "]";
		}

		return null;
	}

	private String createMessage(String msg) {
		String functionName = getFunctionName();
		return (functionName == null ? msg : (functionName + " - " + msg));
	}

	public void i(String msg) {
		if (debug) {
			msg = createMessage(msg);
			Log.i(tag, msg);
		}
	}

	public void v(String msg) {
		if (debug) {
			msg = createMessage(msg);
			Log.v(tag, msg);
		}
	}

	public void d(String msg) {
		if (debug) {
			msg = createMessage(msg);
			Log.d(tag, msg);
		}
	}
	/**
	 * Unlike the other levels, it logs even when debug is false.
	 */
	public void e(String msg) {
			msg = createMessage(msg);
			Log.e(tag, msg);
	}

	public void error(Exception ex) {
		if (debug) {
			StringBuffer sb = new StringBuffer();
			String name = getFunctionName();
			StackTraceElement[] sts = ex.getStackTrace();

			if (name != null) {
				sb.append(name + " - " + ex + "\r\n");
			} else {
				sb.append(ex + "\r\n");
			}
			// Lists only the file and line of each frame, without class or method names.
			if (sts != null && sts.length > 0) {
				for (StackTraceElement st : sts) {
					if (st != null) {
						sb.append("[ " + st.getFileName() + ":"
								+ st.getLineNumber() + " ]\r\n");

					}
				}
			}

			Log.e(tag, sb.toString());
		}

	}

	public void w(String msg) {
		if (debug) {
			msg = createMessage(msg);
			Log.w(tag, msg);
		}
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public static void setDebug(boolean debug) {
		Logger.debug = debug;
	}

	public static boolean isDebug() {

		return debug;
	}

}
