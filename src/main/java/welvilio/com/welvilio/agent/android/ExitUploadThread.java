/*
 * Thread started by the worker handler for an exit upload: it saves network results when enabled,
 * uploads with upload(false), then calls the agent's afterExitUpload.
 */
package welvilio.com.welvilio.agent.android;

import welvilio.result.ResultSaver;

import com.welvilio.agent.android.Welvilio;

final class ExitUploadThread extends Thread {
	private WorkerThread worker;

	ExitUploadThread(WorkerThread worker) {
		super();
		this.worker = worker;
	}

	@Override
	public final void run() {
		if (Welvilio.netResultSaveEnabled)
			ResultSaver.save(Welvilio.netResultPath);
	    worker.harvester.upload(false);
	    worker.agent.afterExitUpload();
	}

}
