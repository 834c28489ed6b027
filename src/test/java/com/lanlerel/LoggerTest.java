/*
 * Checks Logger's shared instance as it writes through android.util.Log: the message format, the
 * debug switch and how error lays out an exception. The logger is static state, so restore turns
 * debug back on and sets the tag back to debug after every test.
 */
package com.lanlerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

	@After
	public void restore() {
		Logger.setDebug(true);
		Logger.getLogger().setTag("debug");
	}

	@Test
	public void aMessageCarriesTheCallersThreadFileAndLine() {
		Logger.getLogger().d("hello");
		// A fresh Throwable's top frame is this line, so minus one gives the line of the d call.
		int line = new Throwable().getStackTrace()[0].getLineNumber() - 1;
		LogItem item = ShadowLog.getLogsForTag("debug").get(0);
		assertEquals(Log.DEBUG, item.type);
		assertEquals("[" + Thread.currentThread().getName() + "(" + Thread.currentThread().getId()
				+ "): LoggerTest.java:" + line + "] - hello", item.msg);
	}

	@Test
	public void withDebugOffOnlyErrorsAreLoggedUnderTheTag() {
		Logger.setDebug(false);
		Logger.getLogger().setTag("lesson");
		Logger.getLogger().d("d");
		Logger.getLogger().i("i");
		Logger.getLogger().v("v");
		Logger.getLogger().w("w");
		// With debug off even error() is dropped; only e reaches the log.
		Logger.getLogger().error(new Exception());
		Logger.getLogger().e("e");
		List<LogItem> logged = ShadowLog.getLogsForTag("lesson");
		assertEquals(1, logged.size());
		assertTrue(logged.get(0).msg.endsWith("] - e"));
	}

	@Test
	public void errorLogsTheExceptionAndEachFrame() {
		Exception failure = new IllegalStateException("boom");
		// Here minus one names the line that built failure, because an exception's frames are
		// taken where it is created.
		int line = new Throwable().getStackTrace()[0].getLineNumber() - 1;
		Logger.getLogger().error(failure);
		LogItem item = ShadowLog.getLogsForTag("debug").get(0);
		assertEquals(Log.ERROR, item.type);
		assertTrue(item.msg.contains(" - java.lang.IllegalStateException: boom\r\n"));
		assertTrue(item.msg.contains("[ LoggerTest.java:" + line + " ]\r\n"));
	}
}
