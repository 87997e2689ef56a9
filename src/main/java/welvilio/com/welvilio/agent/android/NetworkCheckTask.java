package welvilio.com.welvilio.agent.android;

import com.welvilio.agent.android.util.NativeTcpPing;

/**
 * Runs every ten minutes while the network is poor (worker code 8). Once the TCP ping reaches the
 * network again it stops the check (9) and sends the timer upload (5).
 */
final class NetworkCheckTask implements Runnable {
	private WorkerThread worker;

	NetworkCheckTask(WorkerThread worker) {
		this.worker = worker;
	}

	@Override
	public final void run() {
		if (NativeTcpPing.getInstance().isNetworkReachable()) {
			worker.getHandler().sendEmptyMessage(9);
			worker.getHandler().sendEmptyMessage(5);
		}
	}
}
