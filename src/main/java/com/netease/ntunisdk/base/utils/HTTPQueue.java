/*
 * getInstance keeps one queue per name, and addItem routes each request either to pending, which
 * the worker drains, or to the waiting list, which checkResend moves into pending. The worker
 * takes pending items one at a time and hands each to send, which RSA-encrypts the body when a key
 * is set, calls NetUtil.request and gives the result to the item's or the queue's callback. A
 * retried item returns to waiting, not to pending. init stores the context and default callback;
 * close stops the worker and empties both lists.
 */
package com.netease.ntunisdk.base.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A named queue of HTTP requests, sent one after another by a worker thread. A request whose
 * callback asks for a retry waits, while it has retries left, until the next checkResend.
 */
public class HTTPQueue {
    private static final String TAG = "UniSDK HTTPQueue";
    /**
     * Guarded by its own monitor; close leaves the entry in place, so the same name keeps
     * returning the same instance.
     */
    private static final Map<String, HTTPQueue> queues = new HashMap<String, HTTPQueue>();

    public static class QueueItem {
        public String method = "GET";
        public String url;
        public String body;
        /** The server's public key: when set the body travels RSA-encrypted with it. */
        public String keyRSA;
        /** true: sent as soon as the worker reaches it; false: held until the next checkResend. */
        public boolean bSync = false;
        /**
         * Each retry the callback asks for spends one; starting at 3, an item is sent at most 4
         * times, the first send plus three resends.
         */
        public int leftRetry = 3;
        public String transParam;
        /** Answers for this item; when null the queue's own callback answers. */
        public HTTPCallback callback;

        public void setBody(String body) {
            this.body = body;
        }

        /** Form-encodes the pairs, in the map's order. */
        public void setBody(Map<String, ?> pairs) {
            // Null values become empty strings: a = "x y" and b = null give a=x+y&b=.
            StringBuilder sb = new StringBuilder();
            try {
                for (Map.Entry<String, ?> e : pairs.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    Object v = e.getValue();
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(v == null ? "" : String.valueOf(v), "UTF-8"));
                }
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            body = sb.toString();
        }
    }

    private final String name;
    private final LinkedBlockingQueue<QueueItem> pending = new LinkedBlockingQueue<QueueItem>();
    /**
     * Guarded by synchronizing on the list itself, while pending is a thread-safe blocking queue
     * and worker is guarded by the instance monitor.
     */
    private final List<QueueItem> waiting = new ArrayList<QueueItem>();
    private HTTPCallback defaultCallback;
    private Context ctx;
    private Thread worker;

    private HTTPQueue(String name) {
        this.name = name;
    }

    public static HTTPQueue getInstance(String name) {
        synchronized (queues) {
            HTTPQueue q = queues.get(name);
            if (q == null) {
                q = new HTTPQueue(name);
                queues.put(name, q);
            }
            return q;
        }
    }

    public static QueueItem NewQueueItem() {
        return new QueueItem();
    }

    public synchronized void init(Context ctx, HTTPCallback callback) {
        // Only the application context is kept; with a null context send skips the network check.
        this.ctx = ctx == null ? null : ctx.getApplicationContext();
        this.defaultCallback = callback;
        startWorker();
    }

    public void addItem(QueueItem item) {
        if (item.bSync) {
            pending.add(item);
            startWorker();
        } else {
            synchronized (waiting) {
                waiting.add(item);
            }
        }
    }

    /** Hands every request that waits for a retry back to the worker. */
    public void checkResend() {
        synchronized (waiting) {
            // Moving and clearing under one lock means a retry that send adds meanwhile is either
            // moved now or waits for the next call, never lost.
            pending.addAll(waiting);
            waiting.clear();
        }
        if (!pending.isEmpty()) {
            startWorker();
        }
    }

    /** Stops the worker; requests not yet sent are dropped. */
    public synchronized void close() {
        if (worker != null) {
            // Interrupting makes take throw, or the loop check fail after the current send;
            // clearing worker lets a later startWorker create a fresh thread.
            worker.interrupt();
            worker = null;
        }
        pending.clear();
        synchronized (waiting) {
            waiting.clear();
        }
    }

    private synchronized void startWorker() {
        // One worker per queue, so requests go out strictly one after another.
        if (worker != null) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        send(pending.take());
                    }
                } catch (InterruptedException e) {
                    Log.d(TAG, name + " worker stopped");
                }
            }
        }, "HTTPQueue-" + name);
        worker.setDaemon(true);
        worker.start();
    }

    private void send(QueueItem item) {
        String result = null;
        // Without network no request is made and the callback sees null, so it may still ask for a
        // retry.
        if (ctx != null && !com.netease.ntunisdk.base.UniSdkUtils.isNetworkAvailable(ctx)) {
            Log.w(TAG, "no network for " + item.url);
        } else {
            String body = item.body;
            try {
                if (body != null && !TextUtils.isEmpty(item.keyRSA)) {
                    body = Crypto.rsaEncrypt(body, item.keyRSA);
                }
                // GET sends no body even when one is set; other methods send the body, encrypted
                // or not, as form data.
                result = NetUtil.request(item.method, item.url, "GET".equals(item.method) ? null : body);
            } catch (Exception e) {
                // request returns null instead of throwing, so this catch is reached by encryption
                // errors.
                Log.e(TAG, "encrypt body for " + item.url + " failed: " + e);
            }
        }
        HTTPCallback cb = item.callback != null ? item.callback : defaultCallback;
        boolean retry = cb != null && cb.processResult(result, item.transParam);
        // An item is dropped when the callback declines or its retries are spent; a retried item
        // waits for checkResend rather than being sent again at once.
        if (retry && item.leftRetry > 0) {
            item.leftRetry--;
            synchronized (waiting) {
                waiting.add(item);
            }
        }
    }
}
