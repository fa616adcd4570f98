/*
 * Reports whether external storage is mounted and how many bytes are free on it and on the
 * internal data partition. Free bytes are computed from StatFs block counts.
 */
package com.lannezo.mobidines.components.db;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Free space on the external storage and on the internal data folder, in bytes.
 */
public class MemoryStatus {

	public static boolean externalMemoryAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static long getAvailableExternalMemorySize() {
		return availableBytes(Environment.getExternalStorageDirectory());
	}

	public static long getAvailableInternalMemorySize() {
		return availableBytes(Environment.getDataDirectory());
	}

	private static long availableBytes(File path) {
		StatFs stat = new StatFs(path.getPath());
		// The cast to long happens before the multiply. Without it, 3,000,000 free blocks of 4096
		// bytes (about 12 GB) would overflow int.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}
}
