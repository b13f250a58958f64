/*
 * Keeps a map from download id to DownloadRunnable and runs each submitted runnable on the
 * executor Downloader supplies, or on this class's own fixed-size pool when none is supplied.
 * pauseTask and cancelTask use the map to find a task, stop it and pull it from the executor
 * queue. Entries whose runnable is no longer alive are pruned before each pause or cancel and
 * periodically during submit. Map updates hold the instance lock.
 */
package com.ss.android.socialbase.downloader.thread;

import android.util.SparseArray;

import com.ss.android.socialbase.downloader.downloader.Downloader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadThreadManager {

	private SparseArray<DownloadRunnable> runnables;
	private static ThreadPoolExecutor executor;
	private int submitCount = 0;

	public DownloadThreadManager(int maxThreadCount) {
		runnables = new SparseArray<DownloadRunnable>();
		// maxThreadCount threads and at most 128 queued tasks; because core timeout is allowed,
		// idle threads exit after 60 s and the pool can drop to zero.
		executor = new ThreadPoolExecutor(maxThreadCount, maxThreadCount, 60L,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128),
				new NamedThreadFactory("DownloadThreadPool-cpu-fixed", true));
		executor.allowCoreThreadTimeOut(true);
	}

	public void submit(DownloadRunnable runnable) {
		// prepare() runs before the runnable is registered or queued.
		runnable.prepare();

		synchronized (DownloadThreadManager.this) {
			// A newer runnable with the same id replaces the earlier one in the map.
			runnables.put(runnable.getDownloadId(), runnable);
		}

		try {
			ExecutorService downloadExecutor = Downloader.getDownloadExecutor();
			if (downloadExecutor != null) {
				downloadExecutor.execute(runnable);
			} else {
				executor.execute(runnable);
			}
		} catch (Exception e) {
			e.printStackTrace();
			synchronized (DownloadThreadManager.this) {
				// Unregisters only if the map still holds this runnable, so a failed submit never
				// drops a different runnable registered under the same id.
				if (runnables.get(runnable.getDownloadId()) == runnable) {
					runnables.remove(runnable.getDownloadId());
				}
			}
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
		}

		// The counter climbs from 0 to 500 over 500 submits and the next submit prunes and resets
		// it, so pruning happens once per 501 calls.
		if (submitCount >= 500) {
			removeFinished();
			submitCount = 0;
		} else {
			submitCount++;
		}
	}

	private synchronized void removeFinished() {
		SparseArray<DownloadRunnable> runnablesList = new SparseArray<DownloadRunnable>();
		for (int i = 0, length = runnables.size(); i < length; i++) {
			int key = runnables.keyAt(i);
			DownloadRunnable runnable = runnables.get(key);
			// Keeps only live runnables; the rebuilt map then replaces the field.
			if (runnable.isAlive()) {
				runnablesList.put(key, runnable);
			}
		}
		runnables = runnablesList;
	}

	public boolean isTaskRunning(int downloadId) {
		if (runnables == null || runnables.size() <= 0) {
			return false;
		}
		DownloadRunnable runnable = runnables.get(downloadId);
		if (runnable == null) {
			return false;
		}
		return runnable.isAlive();
	}

	public void pauseTask(int downloadId) {
		removeFinished();
		synchronized (DownloadThreadManager.this) {
			DownloadRunnable task = runnables.get(downloadId);
			if (task != null) {
				task.pause();
				removeFromExecutor(task);
			}
			runnables.remove(downloadId);
		}
	}

	public void cancelTask(int downloadId) {
		removeFinished();
		synchronized (DownloadThreadManager.this) {
			DownloadRunnable task = runnables.get(downloadId);
			if (task != null) {
				task.cancel();
				removeFromExecutor(task);
			}
			runnables.remove(downloadId);
		}
	}

	private void removeFromExecutor(DownloadRunnable task) {
		try {
			ExecutorService downloadExecutor = Downloader.getDownloadExecutor();
			if (downloadExecutor != null) {
				if (downloadExecutor instanceof ThreadPoolExecutor) {
					((ThreadPoolExecutor)downloadExecutor).remove(task);
				}
			} else {
				executor.remove(task);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
