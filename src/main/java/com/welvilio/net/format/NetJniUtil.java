/*
 * Connects native network and crash code to Java handlers. Class loading loads two native
 * libraries, and each constructor calls a native setup method. Constructors that take a handler
 * also store it in a static field. Native code reports traffic through OfferSocketMsg and
 * OfferDnsMsg, which pack raw ints into event objects and forward them through dataReadyEvent and
 * dnsReadyEvent. The handler's boolean result is returned from those calls. The clear methods ask
 * the same handler to drop its queued events, and generateIPList hands out fresh IPList buffers.
 */
package com.welvilio.net.format;

import android.content.Context;

import com.welvilio.agent.android.Welvilio;

import welvilio.logging.Logger;
import welvilio.netmonitor.NetEventHandler;

public class NetJniUtil {
    // Static, so callbacks on an instance the native side creates itself reach the last handler.
    private static NetEventHandler dispatcher = null;

    static {
    	// Each load is wrapped separately so a failure in the first does not skip the second.
    	try {
    		System.loadLibrary("317844B0CDB0A832");
		} catch (Throwable e) {
			Logger logger = Welvilio.fallbackLogger;
			logger.warn("Exception occured while loading BRAgent library");
		} 

    	try {
    		System.loadLibrary("317844B0CDB0A833");
		} catch (Throwable e) {
			Logger logger = Welvilio.fallbackLogger;
			logger.warn("Exception occured while loading crash library");
		} 
    }

    public native String getSoVersion();
    public native void E39D4711BDA0BC511D718F7AFA9CED41();
    public native int DB559E062E10D35448AC161EE6542097(Context context);
    public native int A73B6E14A665E8A0757D352AB7D5CD06();

    /**
     * This constructor leaves dispatcher as the last construction with a handler set it.
     */
    public NetJniUtil() {
        E39D4711BDA0BC511D718F7AFA9CED41();
    }

    public NetJniUtil(NetEventHandler dispatcher) {
        // The logger passed on is null.
        this(dispatcher, null);
    }

    public NetJniUtil(NetEventHandler dispatcher, Logger logger) {
        // The native setup runs before the handler is stored, so it happens even when the handler
        // is null.
        E39D4711BDA0BC511D718F7AFA9CED41();
        // This writes the static field, so it replaces the handler for every instance, including
        // ones built earlier. Passing null clears it.
        this.dispatcher = dispatcher;
    }

    /**************************************************************************************************
     * Native socket数据回调
     **************************************************************************************************/
    public boolean dataReadyEvent(SocketEventData data) {
        // The handler's boolean goes straight back to the caller.
        return dispatcher.onSocketEvent(data);
    }

    /**************************************************************************************************
     * Native dns数据回调
     **************************************************************************************************/
    public boolean dnsReadyEvent(DnsEventData data) {
        return dispatcher.onDnsEvent(data);
    }

    /**************************************************************************************************
     * 清除native数据（dns和socket）
     **************************************************************************************************/

    public void clearDnsMsg() {
        dispatcher.clearDnsEvents();
    }

    public void clearSocketMsg() {
        dispatcher.clearSocketEvents();
    }

    // 将dns事件转交给dispatcher
    public boolean OfferDnsMsg(DnsEventData data) {
        // Both DNS overloads end here, so a flat-argument call and an object call take the same
        // route.
        return dnsReadyEvent(data);
    }

    public boolean OfferDnsMsg(int requestID, int lookupTime, int statucCode, int childCode, int transTimes,
                               int familyCount, int failCount, int timeStamp,
                               String domainName, int[] DNSMsg, String errMag) {
        // The flat arguments are passed positionally, so their order must match the DnsEventData
        // constructor.
        return OfferDnsMsg(
                new DnsEventData(requestID, lookupTime, statucCode, childCode, transTimes,
                        familyCount, failCount, timeStamp, domainName, DNSMsg, errMag));
    }

    // 本地IP查询
    public class IPList {
        /**
         * IP and Priority are sized from this count when an IPList is built, six slots each.
         */
        int IPCount = 6;
        public int[] IP;
        public int[] Priority;

        private int[] iparray;

        public IPList() {
            this.IP = new int[this.IPCount];
            for (int i = 0; i < this.IPCount; i++) {
                this.IP[i] = 0;
            }

            this.Priority = new int[this.IPCount];
            for (int i = 0; i < this.IPCount; i++) {
                this.Priority[i] = 0;
            }
            // Kept separate from IP and Priority, with a fixed 100 slots regardless of IPCount.
            this.iparray = new int[100];
        }

        void add(int ipval, int index) {
            // Out-of-range indexes are ignored without notice: add(v, 100) and add(v, -1) change
            // nothing.
            if (index >= 100 || index < 0) {
                return;
            }
            this.iparray[index] = ipval;
        }


        int[] getArray() {
            // Returns the internal array itself, so writes through it change this list.
            return this.iparray;
        }

    }

    // 生成新的IPList
    public IPList generateIPList() {
        // IPList is an inner class, so each list is tied to this NetJniUtil instance.
        return new IPList();
    }

    // 将socket事件转交给dispatcher
    public boolean OfferSocketMsg(SocketEventData data) {
        return dataReadyEvent(data);
    }

    public boolean OfferSocketMsg(int SndSize, int RcvSize, int ResBody, int Method, int StatusCode,
                                  int AppData, int TimeStamp,
                                  int TransTime, int SndTime, int RspTime, int TrnsLen, int ThreadID,
                                  int MethodLen, byte[] Body) {
        // The fourteen ints and the body are passed positionally, so their order must match the
        // SocketEventData constructor.
        return OfferSocketMsg(
                new SocketEventData(SndSize, RcvSize, ResBody, Method, StatusCode, AppData, TimeStamp,
                        TransTime, SndTime, RspTime, TrnsLen, ThreadID, MethodLen, Body));
    }

}
