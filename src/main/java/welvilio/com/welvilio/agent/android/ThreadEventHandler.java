/*
 * Hands method enter and leave events, carried in Message bundles, to ActivityCollector on
 * LooperThread's looper.
 */
package welvilio.com.welvilio.agent.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import welvilio.com.welvilio.agent.android.harvest.ActivityCollector;

/**
 * 线程监控的事件处理函数
 */
final class ThreadEventHandler extends Handler {

	/**
	 * The argument is not kept. The implicit no-argument Handler constructor binds to the calling
	 * thread's Looper, which works because LooperThread.run builds this after Looper.prepare.
	 */
	ThreadEventHandler(LooperThread looperThread) {
		
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle bundle;
		switch (msg.what) {
		case 0:// 线程方法进入事件
			bundle = msg.getData();

			String method = bundle.getString("methodName");
			String threadName = bundle.getString("threadName");
			int threadId = bundle.getInt("threadId");
			int background = bundle.getInt("background");
			long time = bundle.getLong("time");
			String uri = bundle.getString("uri");

			// A "uri" entry selects recordUriMethod. Absent int and long keys read as 0.
			if (uri == null) {
				ActivityCollector.recordMethod(time, method, threadName, threadId, background);
			} else {
				ActivityCollector.recordUriMethod(time, method, threadName, threadId, background, uri);
			}

			break;

		case 1:// 线程方法离开事件
			bundle = msg.getData();
			ActivityCollector.recordThreadMethod(bundle.getString("methodName"), bundle.getInt("threadId"),
					bundle.getLong("time"));
			break;
		}
	}
}
