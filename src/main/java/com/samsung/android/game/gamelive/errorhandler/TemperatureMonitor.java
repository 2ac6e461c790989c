/*
 * Stops streaming when a thermistor reading gets too high. The constructor opens the first sensor
 * file that exists from a fixed list, and each tick rereads it. If the average reading is at or
 * above TEMPERATURE_THRESHOLD, it calls stopWithCode and ends polling. release closes the files
 * before the base class stops the schedule.
 */
package com.samsung.android.game.gamelive.errorhandler;

import com.samsung.android.game.gamelive.ServiceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.List;

public class TemperatureMonitor extends ErrorMonitor {
	private static final long TEMPERATURE_THRESHOLD = 61;
	private ServiceManager mManager;
	private List<RandomAccessFile> mTemperatureFiles;

	public TemperatureMonitor(ServiceManager serviceManager) {
		super(serviceManager);
		mManager = serviceManager;

		mTemperatureFiles = new LinkedList<RandomAccessFile>();
		try {
			String path = getApThermistorPath();
			if (path != null) {
				mTemperatureFiles.add(new RandomAccessFile(path, "r"));
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	private static String getApThermistorPath() {
		String[] paths = {
				"/sys/class/sec/sec-thermistor/temperature",
				"/sys/devices/platform/sec-thermistor/temperature",
				"/sys/class/sec/sec-ap-thermistor/temperature" };
		for (String path : paths) {
			File file = new File(path);
			if (file.exists()) {
				return path;
			}
		}
		return null;
	}

	@Override
	protected boolean runningMethod() {
		int fileNum = mTemperatureFiles.size();
		// No sensor was found, so the monitor keeps polling without ever stopping the stream.
		if (fileNum <= 0) {
			return true;
		}

		long total = 0;
		for (RandomAccessFile randomAccessFile : mTemperatureFiles) {
			try {
				// Rewinds so that each tick reads the current value and not the end of the file.
				randomAccessFile.seek(0);
				// The raw value is divided by ten with integer division. For example, 615 gives
				// 61, which meets the threshold, while 609 gives 60, which does not.
				long temperature = Long.parseLong(randomAccessFile.readLine()) / 10;
				total += temperature;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (total / fileNum >= TEMPERATURE_THRESHOLD) {
			mManager.stopWithCode(ServiceManager.StopCode.DEVICE_TEMPERATURE_HIGH);
			return false;
		}
		return true;

	}

	private void finish() {
		for (RandomAccessFile randomAccessFile : mTemperatureFiles) {
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void release() {
		finish();
		super.release();
	};
}
