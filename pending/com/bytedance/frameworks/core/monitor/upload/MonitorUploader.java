/*
 * Builds an UploadQueue for one event type and subtype, whose request and retry policies read
 * their limits from MonitorConfigRegistry and whose send override posts content through the
 * Transport that MonitorReporter holds for the event type. Each send updates the shared fields
 * failed, failureCount and backoffMs. The retry policy reads those fields back, and isBlocked also
 * reads backoffMs. isAllowed passes data to the queue, and MonitorReporter calls isBlocked before
 * it.
 */
package com.bytedance.frameworks.core.monitor.upload;

import android.content.Context;

import java.util.List;

import com.bytedance.frameworks.baselib.queue.UploadQueue;
import com.bytedance.frameworks.core.monitor.config.MonitorConfigRegistry;

public class MonitorUploader implements UploadGate {

    Context context;
    String eventType;
    UploadQueue sender;

    /**
     * Set by send: true on a null response or a status of zero or below, false on any positive
     * status.
     */
    boolean failed;
    /**
     * Counts consecutive 5xx replies to choose the next backoff step; a success message resets it
     * to 0 and a crash flag sets it to 3.
     */
    int failureCount;
    //3 failure: 30 min
    volatile long backoffMs;

    public MonitorUploader(Context context, final String eventType, final String subType) {
        this.context = context;
        this.eventType = eventType;
        final String eventName = eventType;
        // Every getter queries the registry when called rather than caching, so a config
        // registered later for eventType is picked up.
        UploadQueue.RequestPolicy requestPolicy = new UploadQueue.RequestPolicy() {
            @Override
            public String getName() {
                return eventType + subType;
            }

            @Override
            public List<String> getAllowedTypes() {
                return MonitorConfigRegistry.getAllowedTypes(eventType, subType);
            }

            @Override
            public int getMaxRetryCount() {
                return MonitorConfigRegistry.getMaxRetryCount(eventType);
            }

            @Override
            public long getTimeoutMillis() {
                // The registry converts seconds to milliseconds as an int, widened to long here;
                // the default 15 seconds gives 15000.
                return MonitorConfigRegistry.getTimeoutMillis(eventType);
            }
        };
        UploadQueue.RetryPolicy retryPolicy = new UploadQueue.RetryPolicy() {
            @Override
            public boolean isDebugMode() {
                return MonitorConfigRegistry.isDebugMode(eventType);
            }

            @Override
            public long getBackoffMs() {
                // Reads the volatile field written by send, so a new backoff is visible to other
                // threads.
                return backoffMs;
            }

            @Override
            public boolean isFailed() {
                return failed;
            }

            @Override
            public long getCacheExpiryMs() {
                return MonitorConfigRegistry.getCacheExpiryMs(eventType);
            }
        };

        sender = new UploadQueue(context.getApplicationContext(), requestPolicy, retryPolicy) {
            @Override
            protected boolean send(String type, byte[] content) {
                boolean result = false;
                // This local shadows the sender field. The Transport is found by event type alone;
                // when none is registered, send returns false and leaves all three state fields
                // unchanged.
                Transport sender = MonitorReporter.getSender(eventName);
                if (sender != null) {
                    HttpResponse resp = sender.send(0x2000000, type, content, 1, "application/json; charset=utf-8");
                    if (resp == null || resp.statusCode <= 0) {
                        failed = true;
                    } else {
                        failed = false;

                        // A crash flag takes precedence over the message. A 200 with neither, a
                        // 200 with a null body, or a status outside 500 to 600 returns false and
                        // keeps the current backoff.
                        if (resp.statusCode == 200 && resp.body != null) {
                            if (resp.body.optInt("is_crash", 0) == 1) {
                                backoffMs = 30 * 60 * 1000;// 30m
                                failureCount = 3;
                            } else if ("success".equals(resp.body.opt("message"))) {
                                failureCount = 0;
                                backoffMs = 0L;
                                result = true;
                            }
                        } else {
                            // Range is inclusive of 600. Trace: the first 5xx gives 300000 ms with
                            // count 1, the second 900000 ms with count 2, and the third and later
                            // give 1800000 ms while the count keeps rising.
                            if (500 <= resp.statusCode && resp.statusCode <= 600) {
                                if (failureCount == 0) {
                                    //5 min
                                    backoffMs = 5 * 60 * 1000;
                                    failureCount++;
                                } else if (failureCount == 1) {
                                    //15 min
                                    backoffMs = 15 * 60 * 1000;
                                    failureCount++;
                                } else if (failureCount == 2) {
                                    //30 min
                                    backoffMs = 30 * 60 * 1000;
                                    failureCount++;
                                } else {
                                    //30 min
                                    backoffMs = 30 * 60 * 1000;
                                    failureCount++;
                                }
                                result = false;
                            }
                        }
                    }
                }
                return result;
            }
        };
    }

    @Override
    public boolean isAllowed(String data) {
        return sender.enqueue(data);
    }

    @Override
    public boolean isBlocked() {
        // True only while backoffMs is exactly 1800000 ms, reached by a third consecutive 5xx or a
        // crash flag; the 5 and 15 minute steps do not block.
        return backoffMs == (30 * 60 * 1000);
    }
}
