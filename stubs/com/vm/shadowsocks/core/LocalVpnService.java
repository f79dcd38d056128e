/*
 * Stand-in for the shadowsocks VPN library's LocalVpnService: a device-level stand-in that builds
 * no tunnel. When started it checks ProxyUrl (ss://method:password@host:port): a malformed one is
 * reported to the listeners as a log line and the service stops without running; otherwise it sets
 * IsRunning and reports "running". When the app sets IsRunning = false (its disconnect), the
 * service reports "stopped" and stops itself. Listeners are called on the main thread.
 */
package com.vm.shadowsocks.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

public class LocalVpnService extends VpnService {
    public static volatile boolean IsRunning = false;
    public static String ProxyUrl;

    private static final CopyOnWriteArrayList<onStatusChangedListener> m_OnStatusChangedListeners =
            new CopyOnWriteArrayList<>();

    private Thread m_WatchThread;
    private volatile boolean m_Destroyed = false;
    // Each start gets a new generation; a watcher of an older start ends without a report.
    private static volatile int m_Generation = 0;

    public interface onStatusChangedListener {
        void onStatusChanged(String status, Boolean isRunning);

        void onLogReceived(String logString);
    }

    public static void addOnStatusChangedListener(onStatusChangedListener listener) {
        if (!m_OnStatusChangedListeners.contains(listener)) {
            m_OnStatusChangedListeners.add(listener);
        }
    }

    public static void removeOnStatusChangedListener(onStatusChangedListener listener) {
        m_OnStatusChangedListeners.remove(listener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (IsRunning && m_WatchThread != null && m_WatchThread.isAlive()) {
            return START_NOT_STICKY;
        }
        final int generation = ++m_Generation;
        if (!isValidProxyUrl(ProxyUrl)) {
            IsRunning = false;
            writeLog("Invalid proxy url: " + ProxyUrl);
            stopSelf();
            return START_NOT_STICKY;
        }
        // No VpnService.Builder interface is ever established, so this stub reaches running
        // without the user's VPN consent; on Android, establish() gives null until
        // VpnService.prepare has been approved.
        IsRunning = true;
        onStatusChanged("running", true);
        m_WatchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread only polls the flags every 100 ms; no packets are read from or
                // written to a tun interface, as a working VPN service would do here.
                while (IsRunning && !m_Destroyed && generation == m_Generation) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != m_Generation) {
                            return;
                        }
                        IsRunning = false;
                        for (onStatusChangedListener listener : m_OnStatusChangedListeners) {
                            listener.onStatusChanged("stopped", false);
                        }
                        stopSelf();
                    }
                });
            }
        }, "VPNServiceThread");
        m_WatchThread.start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        m_Destroyed = true;
        super.onDestroy();
    }

    /** ss://method:password@host:port with a non-empty method, password and host, port 1..65535. */
    private static boolean isValidProxyUrl(String url) {
        if (url == null || !url.startsWith("ss://")) {
            return false;
        }
        String rest = url.substring("ss://".length());
        int at = rest.lastIndexOf('@');
        if (at < 0) {
            return false;
        }
        String userInfo = rest.substring(0, at);
        String hostPort = rest.substring(at + 1);
        int colon = userInfo.indexOf(':');
        if (colon <= 0 || colon == userInfo.length() - 1) {
            return false;
        }
        int portColon = hostPort.lastIndexOf(':');
        if (portColon <= 0) {
            return false;
        }
        try {
            int port = Integer.parseInt(hostPort.substring(portColon + 1));
            return port > 0 && port <= 65535;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void onStatusChanged(final String status, final boolean isRunning) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (onStatusChangedListener listener : m_OnStatusChangedListeners) {
                    listener.onStatusChanged(status, isRunning);
                }
            }
        });
    }

    private void writeLog(final String log) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (onStatusChangedListener listener : m_OnStatusChangedListeners) {
                    listener.onLogReceived(log);
                }
            }
        });
    }
}
