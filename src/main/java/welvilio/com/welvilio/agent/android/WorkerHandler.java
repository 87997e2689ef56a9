/*
 * Handler that turns integer message codes into config requests, timer start and stop, and
 * uploads, one message at a time on the looper it is given. It reads and changes state kept on
 * WorkerThread: harvestManager, harvester, both scheduled executors and their running flags. Every
 * upload case first asks canUpload; when that fails, saved upload data is cleared and nothing is
 * sent.
 */
package welvilio.com.welvilio.agent.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import welvilio.com.welvilio.agent.android.util.PrefUtils;
import welvilio.result.ResultSaver;

import com.welvilio.agent.android.Welvilio;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

final class WorkerHandler extends Handler {
	private WorkerThread worker;

	WorkerHandler(WorkerThread worker, Looper looper) {
		super(looper);
		this.worker = worker;
	}

	@Override
	public final void handleMessage(Message message) {			
		switch (message.what) {
			case 1:
				WorkerThread.log.info("CONFIG_MSG_FIRST_LAUNCH");
				
		        // The install time is stored only while the stored value is empty, so later
		        // launches keep the first recorded time; the launch time below follows the same
		        // rule.
		        String before = PrefUtils.getString("firstInstall");
		        
		        if (before.equals("")) {
		            PrefUtils.saveString("firstInstall", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		        }
		        
		        WorkerThread.log.info("BRSDK firstly installed at " + PrefUtils.getString("firstInstall"));
		        String laun = PrefUtils.getString("firstLaunch");
		        
		        if (laun.equals("")) {
		            PrefUtils.saveString("firstLaunch", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		        }
		        
		        WorkerThread.log.info("BRSDK firstly launched at " + PrefUtils.getString("firstLaunch"));
		        
				// After this first-launch bookkeeping, config is requested the same way as in code
				// 2.
				worker.harvestManager.requestConfig();
			
			    break;
			case 2:
				WorkerThread.log.info("CONFIG_MSG_COMMON");
				
				worker.harvestManager.requestConfig();
				
			    break;
			case 3:
				WorkerThread.log.info("CONFIG_MSG_START_RETRY");
				
				// The flag stops a repeated start message from building a second executor; the
				// task first runs one minute after scheduling, then every minute until code 4
				// stops it.
				if (!worker.configRetryRunning) {
				    worker.configRetryExecutor = Executors.newScheduledThreadPool(1);
			        worker.configRetryExecutor.scheduleAtFixedRate(worker.configRetryTask, 1, 1, TimeUnit.MINUTES);
				    worker.configRetryRunning = true;
				    
					WorkerThread.log.info("Start timing for retrying config.");
				}
				
			    break;
			case 4:
				WorkerThread.log.info("CONFIG_MSG_STOP_RETRY");
				
				worker.stopConfigRetry();
				
			    break;
			case 5:
				WorkerThread.log.info("UPLOAD_MSG_TIMER");
				
				// The timer upload passes true, while the background and exit cases pass false.
				if (!worker.harvestManager.canUpload()) {
					WorkerThread.log.warn("Timer, clear saved datas and return");
					worker.harvester.clearSavedUploadData();
				} else {
				    WorkerThread.log.info("****************************************timer uploading****************************************");
				    worker.harvester.upload(true);
				}
				
			    break;
			case 6:
				WorkerThread.log.info("UPLOAD_MSG_BACKGROUND");
				
				if (!worker.harvestManager.canUpload()) {
					WorkerThread.log.warn("Background, clear saved datas and return");
					worker.harvester.clearSavedUploadData();
				} else {
				    WorkerThread.log.info("********************************************background, uploading data********************************************");
				    
					// A background upload runs on this handler's thread and then notifies the
					// agent, while an exit (code 7) hands the same steps to a separate thread.
					if (Welvilio.netResultSaveEnabled)
						ResultSaver.save(Welvilio.netResultPath);
				    
				    worker.harvester.upload(false);
				    worker.agent.afterBackgroundUpload();
				}
				
			    break;
			case 7:
				WorkerThread.log.info("UPLOAD_MSG_EXIT");
				
				if (!worker.harvestManager.canUpload()) {
					WorkerThread.log.warn("Exit, clear saved datas and return");
					worker.harvester.clearSavedUploadData();
				} else {
				    WorkerThread.log.info("********************************************exit, thread uploading data********************************************");
				    
				    // Starting a new thread lets handleMessage return at once instead of waiting
				    // for the exit upload.
				    Thread uploadThread = new ExitUploadThread(worker);
				    uploadThread.start();
				}
				
			    break;
			case 8:
				WorkerThread.log.info("NETWORK_MSG_START_CHECK");

				// The same single-executor guard as code 3, but with a ten-minute initial delay
				// and period.
				if (!worker.networkCheckRunning) {
				    worker.networkCheckExecutor = Executors.newScheduledThreadPool(1);
			        worker.networkCheckExecutor.scheduleAtFixedRate(worker.networkCheckTask, 10, 10, TimeUnit.MINUTES);
				    worker.networkCheckRunning = true;
				    
					WorkerThread.log.info("Start timing for checking no network access.");
				}
				
			    break;
			case 9:
				WorkerThread.log.info("NETWORK_MSG_STOP_CHECK");
				
				worker.stopNetworkCheck();
				
			    break;
		}
	}
}
