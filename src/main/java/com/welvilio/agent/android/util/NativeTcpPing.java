package com.welvilio.agent.android.util;

import welvilio.logging.LogManager;
import welvilio.logging.Logger;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * TCP ping: times TCP connects to the host:port of each target on a schedule and keeps the last
 * samples. 2000 ms stands for "no value" and for a failed connect.
 */
public final class NativeTcpPing {
    /** Told the new average after every round. */
    public interface PingListener {
        void onPingResult(int averageMs);
    }

    private static final int NO_VALUE = 2000;

    private static final Logger logger = LogManager.getLogger();
    private static final NativeTcpPing instance = new NativeTcpPing();

    private final LinkedList<Integer> samples = new LinkedList<Integer>();
    private final List<PingListener> listeners = new CopyOnWriteArrayList<PingListener>();
    private ScheduledExecutorService executor;
    private int window = 30;
    private boolean lastRoundReached = true;

    private NativeTcpPing() {
    }

    public static NativeTcpPing getInstance() {
        return instance;
    }

    /**
     * Replaces any running ping: every intervalMs, count connects (timeoutMs each) to each target;
     * the last window samples make the average. A target is a URL ("http://host:port/...", port from
     * the scheme when absent) or "host[:port]" (port 80).
     */
    public synchronized void startPing(String[] urls, final int timeoutMs, int intervalMs, final int count, int window) {
        stopPing();
        this.window = window;
        final InetSocketAddress[] targets = new InetSocketAddress[urls.length];
        for (int i = 0; i < urls.length; i++) {
            targets[i] = addressOf(urls[i]);
        }
        executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "NativeTcpPing");
                thread.setDaemon(true);
                return thread;
            }
        });
        executor.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                boolean reached = false;
                for (InetSocketAddress target : targets) {
                    for (int n = 0; n < count; n++) {
                        int rtt = connect(target, timeoutMs);
                        reached |= rtt >= 0;
                        addSample(rtt >= 0 ? rtt : NO_VALUE);
                    }
                }
                lastRoundReached = reached;
                int average = getPingAverage();
                for (PingListener listener : listeners) {
                    listener.onPingResult(average);
                }
            }
        }, 0, intervalMs, TimeUnit.MILLISECONDS);
    }

    public synchronized void stopPing() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** Average connect time in ms over the kept samples; 2000 when there are none. */
    public int getPingAverage() {
        synchronized (samples) {
            if (samples.isEmpty()) {
                return NO_VALUE;
            }
            long sum = 0;
            for (int sample : samples) {
                sum += sample;
            }
            return (int) (sum / samples.size());
        }
    }

    /** False when the latest round reached none of its targets. */
    public boolean isNetworkReachable() {
        return lastRoundReached;
    }

    public boolean isNetworkGood() {
        return isNetworkReachable();
    }

    public void addPingListener(PingListener listener) {
        listeners.add(listener);
    }

    public void removePingListener(PingListener listener) {
        listeners.remove(listener);
    }

    private void addSample(int sample) {
        synchronized (samples) {
            samples.addLast(sample);
            while (samples.size() > window) {
                samples.removeFirst();
            }
        }
    }

    /** Connect time in ms, or -1 when the connect fails or times out. */
    private static int connect(InetSocketAddress target, int timeoutMs) {
        Socket socket = new Socket();
        long start = System.nanoTime();
        try {
            // Resolved on every connect, so a changed DNS answer is followed.
            socket.connect(new InetSocketAddress(target.getHostString(), target.getPort()), timeoutMs);
            return (int) TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        } catch (Exception e) {
            logger.debug("tcping " + target + " failed: " + e);
            return -1;
        } finally {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static InetSocketAddress addressOf(String url) {
        if (url.contains("://")) {
            URI uri = URI.create(url);
            int port = uri.getPort();
            if (port < 0) {
                port = "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
            }
            return InetSocketAddress.createUnresolved(uri.getHost(), port);
        }
        int colon = url.lastIndexOf(':');
        if (colon > 0 && url.indexOf(':') == colon) {
            return InetSocketAddress.createUnresolved(url.substring(0, colon), Integer.parseInt(url.substring(colon + 1)));
        }
        return InetSocketAddress.createUnresolved(url, 80);
    }
}
