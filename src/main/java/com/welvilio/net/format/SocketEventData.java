package com.welvilio.net.format;

/**
 * One socket event from the native network hook, boxed by NetJniUtil.OfferSocketMsg. The fields
 * follow the socket-level layout (event type, ids, addresses, sizes, status), which is what a
 * per-socket NetResult needs; the bridge passes its arguments in this order.
 */
public class SocketEventData {
    /** Event type: NetEventHandler.SOCKET_CLOSE, SOCKET_CONNECT, SOCKET_SEND or SOCKET_RECEIVE. */
    public int evType;
    public int pid;
    public int uid;
    public int deviceId;
    /** IPv4 address, first octet in the lowest byte (as in sockaddr_in read on the device). */
    public int remoteIp;
    public int rLen;
    /** Duration of the operation in microseconds, ending when the event is offered. */
    public int span;
    public int localPort;
    public int remotePort;
    /** Bytes sent or received by this event. */
    public int len;
    /** errno of the operation, 0 on success. */
    public int stat;
    /** Id of the socket the event belongs to. */
    public int transId;
    public int streamLen;
    /** Captured bytes (for a send or receive, the start of the data, e.g. the HTTP head). */
    public byte[] msg;

    public SocketEventData(int evType, int pid, int uid, int deviceId, int remoteIp, int rLen, int span,
                           int localPort, int remotePort, int len, int stat, int transId, int streamLen,
                           byte[] msg) {
        this.evType = evType;
        this.pid = pid;
        this.uid = uid;
        this.deviceId = deviceId;
        this.remoteIp = remoteIp;
        this.rLen = rLen;
        this.span = span;
        this.localPort = localPort;
        this.remotePort = remotePort;
        this.len = len;
        this.stat = stat;
        this.transId = transId;
        this.streamLen = streamLen;
        this.msg = msg;
    }
}
