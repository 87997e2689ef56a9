package com.welvilio.net.format;

/**
 * One DNS lookup from the native network hook, boxed by NetJniUtil.OfferDnsMsg.
 */
public class DnsEventData {
    public int ev;
    public int dataLen;
    /** Lookup time in microseconds. */
    public int span;
    public int type;
    public int seq;
    public int pid;
    public int uid;
    public int xid;
    /** The domain name looked up. */
    public String msg;
    /** The IPv4 addresses it resolved to (first octet in the lowest byte); empty when it failed. */
    public int[] ips;
    /** The DNS server asked. */
    public String dns;

    public DnsEventData(int ev, int dataLen, int span, int type, int seq, int pid, int uid, int xid,
                        String msg, int[] ips, String dns) {
        this.ev = ev;
        this.dataLen = dataLen;
        this.span = span;
        this.type = type;
        this.seq = seq;
        this.pid = pid;
        this.uid = uid;
        this.xid = xid;
        this.msg = msg;
        this.ips = ips;
        this.dns = dns;
    }
}
