/*
 * A process-wide singleton that downloads media through ComManager. addDownload appends a (file,
 * listener) pair and starts a worker thread when none is running. run takes pairs in order,
 * fetches each one, then calls the listener's completed or error method on the worker thread. The
 * queue, worker and generation are only touched under the instance lock. The network call runs
 * outside the lock, so adding or cancelling never waits for a download.
 */
package com.lannezo.mobidines.components.net;

import com.lannezo.mobidines.BaseActivity;
import com.lannezo.mobidines.components.vo.base.MediaFileVo;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;

/**
 * Downloads queued media files one at a time on a worker thread and reports each result to the
 * listener that queued it. The worker ends when the queue is empty and a new one starts with the
 * next addDownload.
 */
public class DownloadManager implements Runnable {

	private static DownloadManager downloadManager = null;

	/**
	 * Each entry is {MediaFileVo, BaseActivity}. run casts by position, so this order must be
	 * kept.
	 */
	private final LinkedList<Object[]> queue = new LinkedList<Object[]>();
	/**
	 * Null exactly when no worker runs. run clears it in the same locked block that finds the
	 * queue empty, so a later addDownload always sees null and starts a new worker.
	 */
	private Thread worker = null;
	/**
	 * Bumped by cancelAllDownloads, so the download in progress when it is called reports nothing.
	 */
	private int generation = 0;

	public static synchronized DownloadManager getInstance() {
		if (downloadManager == null)
			downloadManager = new DownloadManager();
		return downloadManager;
	}

	public synchronized void addDownload(MediaFileVo file, BaseActivity listener) {
		queue.addLast(new Object[] {file, listener});
		if (worker == null) {
			worker = new Thread(this, "DownloadManager");
			worker.start();
		}
	}

	public synchronized void cancelAllDownloads() {
		queue.clear();
		generation++;
	}

	public void run() {
		while (true) {
			Object[] next;
			int gen;
			synchronized (this) {
				if (queue.isEmpty()) {
					worker = null;
					return;
				}
				next = queue.removeFirst();
				// Example: gen is 4 here, and cancelAllDownloads raises generation to 5 while the
				// fetch runs. The check below then sees the mismatch and skips both callbacks.
				gen = generation;
			}
			MediaFileVo file = (MediaFileVo) next[0];
			BaseActivity listener = (BaseActivity) next[1];
			ByteArrayOutputStream stream = null;
			Exception error = null;
			try {
				// A null stream means the download was stopped.
				stream = ComManager.getInstance().downloadFile(file.getUrl());
			} catch (Exception ex) {
				// Any exception, not only I/O, goes to the listener's error callback instead of
				// ending the worker.
				error = ex;
			}
			synchronized (this) {
				// continue moves on to the next entry. The cancel cleared the queue, so the worker
				// ends unless downloads were added after the cancel.
				if (gen != generation)
					continue;
			}
			if (error != null)
				listener.downloadFileError(error, file);
			else
				listener.downloadFileCompleted(stream, file);
		}
	}
}
