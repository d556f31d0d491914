/*
 * Writes diagnostics to logcat and to a text file per day under external storage, and every method
 * returns at once unless enableLog is set. writeToFile applies a level mask, adds a time stamp and
 * appends one line per call. clearFile empties today's file.
 */
package com.evbefen.driver;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;

//Class UsbLog: This class is used for the understanding and diagnostic of the data and program flow

public class UsbLog {
	public static final String TAG = "USB Controller";
	private static final String LOG_PATH = "/evbefen/logs/";
	/**
	 * Off by default, so nothing is written until enableLog() is called.
	 */
	public static boolean enableLog = false;
	
	public static final int LEVEL_ALL = 0x0000;
	public static final int LEVEL_DRIVER = 0x0001;
	public static final int LEVEL_FIRMWARE = 0x0002;
	public static final int LEVEL_IDDK = 0x0004;
	public static final int LEVEL_APPLICATION = 0x0008;
	
	/**
	 * LEVEL_ALL (0) lets every message through; any other mask lets a message through when its
	 * level shares a bit. For example, 0x0005 keeps DRIVER and IDDK and drops FIRMWARE.
	 */
	static int logLevel = LEVEL_ALL;
	
	public static void writeToLogCat(Object o) {
		if (!enableLog) {
			return;
		}
		String message = "-->" + String.valueOf(o) + "<--";
		Log.d(TAG, message);

	}
	
	public static void writeToFile(Object o,int level) {
		if (!enableLog) {
			return;
		}
		
		if((logLevel != LEVEL_ALL) && ((logLevel&level) == 0)) return;

		Calendar c = Calendar.getInstance();
		int date = c.get(Calendar.DATE);
		// Calendar.MONTH counts from zero, so January files end in "_0_" followed by the year.
		int month = c.get(Calendar.MONTH);
		int year = c.get(Calendar.YEAR);

		// HOUR is the 12-hour clock, so morning and evening times look the same in the log.
		int hour = c.get(Calendar.HOUR);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);

		String logPath = Environment.getExternalStorageDirectory().getPath();

		logPath = logPath + LOG_PATH;

		String fileName = logPath + "Log_" + date + "_" + month + "_" + year
				+ ".txt";
		// When the log directory is missing it is created, and if that fails the message is
		// dropped.
		File file = new File(logPath);
		if (!file.exists()) {
			writeToLogCat("LOG_PATH not existed !");
			if (!file.mkdirs()) {
				writeToLogCat("Failed to create log directory !");
				return;
			} else
				writeToLogCat("Create log directory ok !");
		}

		try {
			File logFile = new File(fileName);
			if (!logFile.exists()) {
				if (!logFile.createNewFile())
					writeToLogCat("Cannot create file!");
			}

			// true to set append to file flag
			// Opens and closes the file on every message, so each line is flushed at once; both
			// are closed even when the append fails.
			try (FileOutputStream fOut = new FileOutputStream(logFile, true);
					OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut)) {
				myOutWriter.append(hour + ":" + minute + ":" + second + ":"
						+ String.valueOf(o) + "\n");
			}

		} catch (Exception e) {
			writeToLogCat("Failed to create log file !");
		}
	}

	/**
	 * Truncates today's file only when both the directory and the file already exist; it creates
	 * nothing.
	 */
	public static void clearFile() {
		if (!enableLog) {
			return;
		}

		Calendar c = Calendar.getInstance();
		int date = c.get(Calendar.DATE);
		int month = c.get(Calendar.MONTH);
		int year = c.get(Calendar.YEAR);

		String logPath = Environment.getExternalStorageDirectory().getPath();

		logPath = logPath + LOG_PATH;

		String fileName = logPath + "Log_" + date + "_" + month + "_" + year
				+ ".txt";
		File file = new File(logPath);
		// Goes to logcat, since the file is the thing being cleared.
		writeToLogCat(logPath);

		if (file.exists()) {
			try {
				File logFile = new File(fileName);

				writeToLogCat(fileName);
				if (logFile.exists()) {
					// opening without append truncates the file
					FileOutputStream fOut = new FileOutputStream(logFile, false);
					OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);

					myOutWriter.close();
					fOut.close();
					writeToLogCat("Clear log file successfully!");
				}
			} catch (Exception e) {
				writeToLogCat("Failed to clear log file !");
			}
		}
	}

	public static void disableLog() {
		enableLog = false;
	}

	public static void enableLog() {
		enableLog = true;
	}
}
