/*
 * Turns socket and DNS events into NetResult records. A successful connect creates a NetTransfer
 * keyed by the event's transId. Later send and receive events for that id add filled request and
 * response records to it. A close removes the transfer and moves its collected results into the
 * shared NetResultCollector. DNS lookups are kept in a second map and used only to name a new
 * socket's peer, so a lookup must arrive before the connect it should name.
 */
package welvilio.netmonitor;

import android.os.SystemClock;

import welvilio.com.welvilio.agent.android.LoggerProxy;
import welvilio.com.welvilio.agent.android.harvest.DeviceStateCollector;
import welvilio.logging.LogManager;
import welvilio.logging.Logger;
import welvilio.net.NetResultCollector;
import welvilio.transfer.NetTransfer;

import com.welvilio.agent.android.Welvilio;
import com.welvilio.net.format.DnsEventData;
import com.welvilio.net.format.SocketEventData;
import com.welvilio.sdk.proto.PBSDKData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Receives the native hook's events (through NetJniUtil) and turns them into NetResults: one
 * NetTransfer per open socket collects its requests and responses, and when the socket closes the
 * paired results go to the NetResultCollector. DNS lookups name the addresses sockets connect to.
 */
public class NetEventHandler {
    /** SocketEventData.evType values; also the state a NetTransfer is left in. */
    public static final int SOCKET_CLOSE = 0;
    public static final int SOCKET_CONNECT = 1;
    public static final int SOCKET_SEND = 2;
    public static final int SOCKET_RECEIVE = 3;

    private static final Logger logger = LogManager.getLogger();

    private final Map<Integer, NetTransfer> sockets = new ConcurrentHashMap<Integer, NetTransfer>();
    private final Map<String, NetTransfer> lookups = new ConcurrentHashMap<String, NetTransfer>();

    public boolean onSocketEvent(SocketEventData event) {
        try {
            // Both times are microseconds since app start, and span is subtracted as it stands.
            // For example, an uptime of 5000 ms and an app start of 2000 ms give endUs 3000000,
            // and a span of 1500 gives startUs 2998500.
            long endUs = (SystemClock.uptimeMillis() - Welvilio.getAppStartTimeMs()) * 1000;
            long startUs = endUs - event.span;
            switch (event.evType) {
                case SOCKET_CONNECT: {
                    PBSDKData.NetResult.Builder socket = PBSDKData.NetResult.newBuilder();
                    socket.setSocketId(event.transId);
                    // Masking widens the signed int to an unsigned value, so an address whose top
                    // bit is set does not become negative: -1 becomes 4294967295.
                    socket.setTargetIp(event.remoteIp & 0xFFFFFFFFL);
                    socket.setLocalport(event.localPort);
                    // A local target is dropped before any state is stored, so its later send,
                    // receive and close events find no transfer and return false.
                    if (NetTransfer.isLocalTarget(socket)) {
                        return false;
                    }
                    socket.setStartTimeUs(startUs);
                    socket.setEndTimeUs(endUs);
                    NetTransfer transfer = new NetTransfer(socket, event.pid, true);
                    transfer.setUrl(addressOf(event.remoteIp, event.remotePort));
                    transfer.setStartEndResults(socket, null);
                    transfer.setState(SOCKET_CONNECT);
                    if (event.stat != 0) {
                        // A failed connect is the socket's only result.
                        socket.setErrorId(LoggerProxy.mapErrorCode(event.stat, event.stat));
                        socket.setRequestUrl(transfer.getUrl());
                        socket.setDevState(DeviceStateCollector.getInstance().toProtoBuilder());
                        NetResultCollector.getInstance().add(PBSDKData.NetResult.newBuilder(socket.build()));
                        return true;
                    }
                    transfer.connected = true;
                    // Only a successful connect is registered, and transId is the key every later
                    // event for this socket uses to find it.
                    sockets.put(event.transId, transfer);
                    return true;
                }
                case SOCKET_SEND:
                case SOCKET_RECEIVE: {
                    NetTransfer transfer = sockets.get(event.transId);
                    // Events for a socket that was never registered or is already closed are
                    // ignored.
                    if (transfer == null) {
                        return false;
                    }
                    PBSDKData.NetResult.Builder record = PBSDKData.NetResult.newBuilder();
                    record.setStartTimeUs(startUs);
                    record.setEndTimeUs(endUs);
                    // A failed send or receive still records its size and message, with the mapped
                    // error attached.
                    if (event.stat != 0) {
                        record.setErrorId(LoggerProxy.mapErrorCode(event.stat, event.stat));
                    }
                    if (event.evType == SOCKET_SEND) {
                        record.setRequestDataSize(event.len);
                        record.setDevState(DeviceStateCollector.getInstance().toProtoBuilder());
                        // fillResult returns a built message, which is wrapped in a new builder so
                        // it can be stored and later changed.
                        PBSDKData.NetResult.Builder request = PBSDKData.NetResult.newBuilder(
                                transfer.fillResult(SOCKET_SEND, record.build(), event.msg));
                        transfer.addRequest(request);
                        transfer.setStartEndResults(transfer.getResultBuilder(), request);
                    } else {
                        record.setResponseDataSize(event.len);
                        transfer.addResponse(PBSDKData.NetResult.newBuilder(
                                transfer.fillResult(SOCKET_RECEIVE, record.build(), event.msg)));
                    }
                    transfer.setState(event.evType);
                    return true;
                }
                case SOCKET_CLOSE: {
                    // The transfer is removed before it is finished, so a repeated close finds
                    // nothing and the results are added only once.
                    NetTransfer transfer = sockets.remove(event.transId);
                    if (transfer == null) {
                        return false;
                    }
                    transfer.setState(SOCKET_CLOSE);
                    transfer.finish(true);
                    // collectTransferData yields plain objects, and each one is cast to a
                    // NetResult builder.
                    for (Object result : transfer.collectTransferData()) {
                        NetResultCollector.getInstance().add((PBSDKData.NetResult.Builder) result);
                    }
                    return true;
                }
                default:
                    return false;
            }
        } catch (Throwable e) {
            logger.logException("BRSDK-NET", e);
            return false;
        }
    }

    /** Keeps a successful lookup (domain and addresses) to name the sockets that connect to it. */
    public boolean onDnsEvent(DnsEventData event) {
        // A lookup with no name or no addresses is skipped, and a later lookup of the same name
        // replaces the stored one.
        if ((event.msg == null) || (event.ips == null) || (event.ips.length == 0)) {
            return false;
        }
        lookups.put(event.msg, new NetTransfer(null, event.ips, event.msg));
        return true;
    }

    public void clearDnsEvents() {
        lookups.clear();
    }

    public void clearSocketEvents() {
        // Open transfers dropped here never report their results.
        sockets.clear();
    }

    /** Formats an IPv4 address held with its first octet in the lowest byte; 0 (none) gives "". */
    public static String toIpString(int ip) {
        if (ip == 0) {
            return "";
        }
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >>> 24) & 0xFF);
    }

    /** scheme://host[:port] of a socket's peer, the host named by a DNS lookup when one resolved to it. */
    private String addressOf(int ip, int port) {
        String host = toIpString(ip);
        // Every stored lookup is scanned. When several resolved to this address, the last match in
        // the map's iteration order names the host.
        for (NetTransfer lookup : lookups.values()) {
            for (int id : lookup.getIds()) {
                if (id == ip) {
                    host = lookup.getUrl();
                }
            }
        }
        if (port == 443) {
            return "https://" + host;
        }
        return "http://" + host + (port == 80 ? "" : ":" + port);
    }
}
