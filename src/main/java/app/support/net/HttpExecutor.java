/*
 * Runs network tasks on one shared pool of three threads, so at most three run at once and later
 * ones queue.
 */
package app.support.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求共用线程池
 */
public class HttpExecutor {

	private static final ExecutorService pool = Executors.newFixedThreadPool(3);

	public static void execute(Runnable task) {
		pool.execute(task);
	}
}
