package com.ds.sm.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for network work done off the main thread.
 */
public class ThreadPool {

	private static ThreadPool instance;
	/**
	 * At most three tasks run at once; the rest wait in the queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);

	public static synchronized ThreadPool getInstance() {
		if (instance == null) {
			instance = new ThreadPool();
		}
		return instance;
	}

	public void execute(Runnable runnable) {
		executor.execute(runnable);
	}
}
