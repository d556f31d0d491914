/*
 * Checks the SDK calls that work without a scanner: the version number, the description text, the
 * global SDK config, and the day's log file. Both tests change the one process-wide SDK config, so
 * each ends by setting the default config back.
 */
package com.evbefen.iddk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.evbefen.driver.UsbLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

/** S1 and S17: the calls that need no scanner. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
	private final Iddk2000Apis api = Iddk2000Apis.getInstance(RuntimeEnvironment.getApplication());

	@Test
	public void versionDescriptionAndConfig() {
		assertEquals(0x03040000, Iddk2000Apis.getSdkVersion());
		StringBuffer description = new StringBuffer();
		// The description buffer is filled by the call and read afterwards, so it has to be made
		// before the call.
		assertEquals(0, Iddk2000Apis.getSdkDescription(description).getValue());
		assertTrue(description.toString(), description.toString().startsWith("IriShield SDK version 3.4.0."));
		// A null buffer gives a non-zero code rather than an exception.
		assertEquals(15, Iddk2000Apis.getSdkDescription(null).getValue());

		// The values set here are read back through a fresh IddkConfig, which shows that
		// getSdkConfig fills the object it is given.
		assertEquals(0, Iddk2000Apis.setSdkConfig(new IddkConfig(IddkCommStd.IDDK_COMM_USB, false, 9600, true, false)).getValue());
		IddkConfig config = new IddkConfig();
		assertEquals(0, Iddk2000Apis.getSdkConfig(config).getValue());
		assertEquals(9600, config.getUartBaudrate());
		assertTrue(config.isResetOnOpenDevice());

		// A UART config with these arguments is refused with a code of its own, and the USB config
		// set before it stays in place.
		assertEquals(20, Iddk2000Apis.setSdkConfig(new IddkConfig(IddkCommStd.IDDK_COMM_UART, false, 9600)).getValue());
		// Setting the default config brings back USB with reset on open turned off. The next test
		// relies on this, because the config is shared.
		assertEquals(0, Iddk2000Apis.setSdkConfig(new IddkConfig()).getValue());
		assertEquals(0, Iddk2000Apis.getSdkConfig(config).getValue());
		assertEquals(IddkCommStd.IDDK_COMM_USB, config.getCommStd().getValue());
		assertFalse(config.isResetOnOpenDevice());
	}

	@Test
	public void logWritesTheDaysFileOnlyWhenEnabled() throws Exception {
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so the file name uses the zero-based month next to the day
		// of the month and the year.
		File log = new File(Environment.getExternalStorageDirectory(), "evbefen/logs/Log_" + c.get(Calendar.DATE) + "_"
				+ c.get(Calendar.MONTH) + "_" + c.get(Calendar.YEAR) + ".txt");
		try {
			// With this config, the write below is expected to reach the day's file.
			assertEquals(0, Iddk2000Apis.setSdkConfig(new IddkConfig(IddkCommStd.IDDK_COMM_USB, true, 0)).getValue());
			UsbLog.writeToFile("first line", UsbLog.LEVEL_APPLICATION);
			// The check only covers the end of the file, since each line is expected to begin with
			// a prefix and to end with ":" and the message.
			assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).endsWith(":first line\n"));
			UsbLog.clearFile();
			assertEquals(0, log.length());
		} finally {
			// Runs even when an assertion fails, so a failed run does not leave file logging on
			// for later tests.
			assertEquals(0, Iddk2000Apis.setSdkConfig(new IddkConfig()).getValue());
		}
		UsbLog.writeToFile("not written", UsbLog.LEVEL_APPLICATION);
		// File.length is 0 for a missing file too, so this passes whether the file is empty or
		// gone.
		assertEquals(0, log.length());
	}
}
