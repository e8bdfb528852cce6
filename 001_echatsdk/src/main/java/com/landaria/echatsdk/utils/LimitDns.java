/*
 * Runs each lookup of Dns.SYSTEM on a new thread and waits at most timeoutMillis for it. Every
 * failure, whether a timeout, a resolver error or an interrupt, comes out as UnknownHostException,
 * the exception type OkHttp's Dns lookup declares.
 */
package com.landaria.echatsdk.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.Dns;

/**
 * The system DNS with a time limit: a lookup that takes longer than the limit fails as an
 * unknown host instead of holding the request until the system resolver gives up.
 */
public class LimitDns implements Dns {

    private final long timeoutMillis;

    public LimitDns(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public List<InetAddress> lookup(final String hostname) throws UnknownHostException {
        FutureTask<List<InetAddress>> task = new FutureTask<>(() -> Dns.SYSTEM.lookup(hostname));
        // A separate thread per lookup means the caller stops waiting at the limit even when the
        // resolver does not.
        new Thread(task, "EChat-Dns").start();
        try {
            return task.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // cancel(true) interrupts the lookup thread; the caller gets its exception without
            // waiting for that thread to end.
            task.cancel(true);
            throw new UnknownHostException("DNS lookup of " + hostname + " took over " + timeoutMillis + " ms");
        } catch (ExecutionException e) {
            // The resolver's own UnknownHostException is rethrown as is; any other cause is
            // wrapped with the hostname and attached as the cause.
            if (e.getCause() instanceof UnknownHostException) {
                throw (UnknownHostException) e.getCause();
            }
            UnknownHostException unknownHost = new UnknownHostException(hostname);
            unknownHost.initCause(e.getCause());
            throw unknownHost;
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the catch cleared, so code further up the caller's
            // thread still sees it.
            Thread.currentThread().interrupt();
            throw new UnknownHostException("DNS lookup of " + hostname + " interrupted");
        }
    }
}
