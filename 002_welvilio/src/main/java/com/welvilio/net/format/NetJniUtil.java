package com.welvilio.net.format;

import android.content.Context;

import welvilio.netmonitor.NetEventHandler;
import welvilio.logging.Logger;

import com.welvilio.agent.android.Welvilio;

/**
 * Bridge between native network monitoring and Java. Native code calls the Offer... methods with
 * raw fields, and they are wrapped into event objects for the handler.
 */
public class NetJniUtil {
	/**
	 * Static, so the handler from the most recent two-argument construction receives events for
	 * all instances.
	 */
	private static NetEventHandler eventHandler = null; 
	static{
		try {
			// The library load runs once, when the class initializes, before any native method can
			// be called.
			System.loadLibrary("317844B0CDB0A832");
		} catch (Exception e) {
			Welvilio.fallbackLogger.info("Exception occured while loading BRAgent library");
		}
	}

	public  NetJniUtil(NetEventHandler handler){
      this(handler,null);
	} 
	public  NetJniUtil(NetEventHandler handler,Logger logger){
        // The native call runs before the handler is stored.
        E39D4711BDA0BC511D718F7AFA9CED41();
         eventHandler = handler;
	}
	public  boolean dataReadyEvent(SocketEventData data){
		 return eventHandler.offerSocketEvent(data);
    }

	public  boolean dnsReadyEvent(DnsEventData data){
		 return eventHandler.offerDnsEvent(data);
	}
	
	public  void clearDnsMsg(){
		  eventHandler.clearDnsEvents();
	}
	public  void clearSocketMsg(){
		eventHandler.clearSocketEvents();
	}
	
	public  native void E39D4711BDA0BC511D718F7AFA9CED41();
	public native int DB559E062E10D35448AC161EE6542097(Context context);
	public native int A73B6E14A665E8A0757D352AB7D5CD06();
	
    public boolean OfferDnsMsg(DnsEventData data){
    	return dnsReadyEvent(data);
    }
    public boolean OfferDnsMsg(int ev, int data_len, int span, int type, int seq, int pid, int uid, int xid, String msg, int[] ips,
    		String dns){
    	DnsEventData mdata = new DnsEventData( ev,  data_len,  span,  type,  seq,  pid,  uid,  xid,  msg,
    			ips,  dns);
         return OfferDnsMsg(mdata);
    }
    
    public NetJniUtil.IPList generateIPList(){
    	return new NetJniUtil.IPList();
    }
    
    public boolean OfferSocketMsg(SocketEventData data){
    	return dataReadyEvent(data);
    }
    public boolean OfferSocketMsg(int ev_type,int pid, int uid, int deviceId,int remoteIp, int rLen, int span,
    		int localPort,int remotePort, int len, int stat, int transid, int stream_len,byte[] msg){
        SocketEventData mData = new SocketEventData( ev_type, pid,  uid,  deviceId,remoteIp,  rLen,  span,
        		localPort, remotePort,  len,  stat,  transid,  stream_len,msg);
    	return OfferSocketMsg(mData);
    }

    /**
     * Leaves eventHandler as it was, either from an earlier construction or null.
     */
    public NetJniUtil(){
        E39D4711BDA0BC511D718F7AFA9CED41();
    }
    
    
    /**
     * Inner class, so creating one needs an enclosing instance. generateIPList provides it.
     */
    public class IPList {
        
        private int[] iparray;

        IPList() {
            this.iparray = new int[100];
        }

   
        /**
         * Only slots 0 to 99 can be set. Other indexes are silently dropped, and unset slots stay
         * 0.
         */
        void add(int ipval, int index) {
            if (index >= 100 || index < 0) {
                return;
            }
            this.iparray[index] = ipval;
        }


        /**
         * Returns the backing array itself, so later add calls remain visible through it.
         */
        int[] getArray() {
            return this.iparray;
        }

       
    }
}
