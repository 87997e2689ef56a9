package com.welvilio.net.format;

import android.content.Context;

import welvilio.log.WelvilioLogger;
import welvilio.net.IpConverter;

import com.welvilio.agent.android.Welvilio;

/**
 * Bridge from the native network library. Native code calls the Offer* methods, and they forward
 * events to the shared static IpConverter.
 */
public class NetJniUtil {
    private static IpConverter msgHandler;

    static {
        NetJniUtil.msgHandler = null;
        try {
            // If loading fails, only a console line is printed. A missing library surfaces as an
            // Error, which this catch does not handle, and later native calls would fail.
            System.loadLibrary("317844B0CDB0A832");
        }
        catch (Exception ex) {
            Welvilio.console.print("Exception occured while loading BRAgent library");
        }
    }

    public NetJniUtil(final IpConverter ipConverter) {
        this(ipConverter, null);
    }

    public NetJniUtil(final IpConverter msgHandler, final WelvilioLogger welvilioLogger) {
        this.E39D4711BDA0BC511D718F7AFA9CED41();
        // The handler is static, so the last constructor call replaces it for every instance. The
        // no-argument constructor leaves it null, and forwarding then throws NullPointerException.
        NetJniUtil.msgHandler = msgHandler;
    }

    public boolean dataReadyEvent(final SocketEventData socketEventData) {
        return NetJniUtil.msgHandler.onSocketEvent(socketEventData);
    }

    public boolean dnsReadyEvent(final DnsEventData dnsEventData) {
        return NetJniUtil.msgHandler.onDnsEvent(dnsEventData);
    }

    public void clearDnsMsg() {
        NetJniUtil.msgHandler.clearDnsMessages();
    }

    public void clearSocketMsg() {
        NetJniUtil.msgHandler.clearSocketMessages();
    }

    public boolean OfferDnsMsg(final DnsEventData dnsEventData) {
        return this.dnsReadyEvent(dnsEventData);
    }

    /**
     * Boxes the raw fields supplied by native code into a DnsEventData and forwards it.
     */
    public boolean OfferDnsMsg(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final String s, final int[] array, final String s2) {
        return this.OfferDnsMsg(new DnsEventData(n, n2, n3, n4, n5, n6, n7, n8, s, array, s2));
    }

    public IPList generateIPList() {
        return new IPList(this);
    }

    public boolean OfferSocketMsg(final SocketEventData socketEventData) {
        return this.dataReadyEvent(socketEventData);
    }

    /**
     * Boxes the raw fields supplied by native code into a SocketEventData and forwards it.
     */
    public boolean OfferSocketMsg(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final int n9, final int n10, final int n11, final int n12, final int n13, final byte[] array) {
        return this.OfferSocketMsg(new SocketEventData(n, n2, n3, n4, n5, n6, n7, n8, n9, n10, n11, n12, n13, array));
    }

    public NetJniUtil() {
        this.E39D4711BDA0BC511D718F7AFA9CED41();
    }

    public native void E39D4711BDA0BC511D718F7AFA9CED41();

    public native int DB559E062E10D35448AC161EE6542097(final Context p0);

    public native int A73B6E14A665E8A0757D352AB7D5CD06();
}
