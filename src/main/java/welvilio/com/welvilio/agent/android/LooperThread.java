/*
 * Lazily created single thread that runs an Android Looper and exposes a ThreadEventHandler bound
 * to it.
 */
package welvilio.com.welvilio.agent.android;

import android.os.Handler;
import android.os.Looper;

public final class LooperThread extends Thread {

	private Handler handler = null;
	
	private LooperThread(){
		
	}
	
	private static LooperThread instance = null;
	
	public static LooperThread getInstance(){
		if( instance == null ){
			instance = new LooperThread();
		}
		return instance;
	}
	
	/**
	 * Null until run has called Looper.prepare and created the handler.
	 */
	public Handler getHandler(){
		return handler;
	}
	
	@Override
	public void run() {
		//添加MessageQueue
		Looper.prepare();
		handler = new ThreadEventHandler( this );
		Looper.loop();
		
	}

	@Override
	public void interrupt() {
		super.interrupt();
	}
	
	
	
}
