/*
 * Runnable, run by the worker's retry executor, that marks the harvest manager as retrying and
 * then requests config again.
 */
package welvilio.com.welvilio.agent.android;

final class ConfigRetryTask implements Runnable {
	private WorkerThread worker;

	ConfigRetryTask(WorkerThread worker) {
		this.worker = worker;
	}

	@Override
	public final void run() {
	    // Retry the config request
	    worker.harvestManager.setRetry(true);
	    worker.harvestManager.requestConfig();
	}
}
