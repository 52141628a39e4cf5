// Stand-in for the maker's shared library, which no registry serves: only what this service calls.
package com.dahuatech.wbs.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局线程池
 */
public class ThreadPoolManager {

	private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();

	private final ExecutorService pool = Executors.newCachedThreadPool();

	public static ThreadPoolManager getInstance() {
		return INSTANCE;
	}

	/**
	 * 在线程池中以给定线程名执行任务
	 */
	public void submit(Runnable task, String threadName) {
		pool.submit(() -> {
			Thread.currentThread().setName(threadName);
			task.run();
		});
	}
}
