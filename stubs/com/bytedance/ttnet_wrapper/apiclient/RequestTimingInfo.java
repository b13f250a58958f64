// Stand-in for ttnet's per-request timing record (not served): the times and counts a request's client fills in.
package com.bytedance.ttnet_wrapper.apiclient;

public class RequestTimingInfo {
    public long requestStart;
    public long responseBack;
    public long completeReadResponse;
    public long requestEnd;
    public int recycleCount;
    public long timingDns = -1;
    public long timingConnect = -1;
    public long timingSsl = -1;
    public long timingSend = -1;
    public long timingWaiting = -1;
    public long timingReceive = -1;
    public long timingTotal = -1;
    public boolean timingIsSocketReused;
    public long timingTotalSendBytes;
    public long timingTotalReceivedBytes;
    public String remoteIp;
    public String requestLog;
    public String requestInfo;
    public long download;

    public long getRequestStart() { return requestStart; }
    public long getResponseBack() { return responseBack; }
    public long getCompleteReadResponse() { return completeReadResponse; }
    public long getRequestEnd() { return requestEnd; }
    public int getRecycleCount() { return recycleCount; }

    /** Whether the connection phases were measured (the total is set). */
    public boolean hasTimingInfo() { return timingTotal >= 0; }

    public long getTimingDns() { return timingDns; }
    public long getTimingConnect() { return timingConnect; }
    public long getTimingSsl() { return timingSsl; }
    public long getTimingSend() { return timingSend; }
    public long getTimingWaiting() { return timingWaiting; }
    public long getTimingReceive() { return timingReceive; }
    public long getTimingTotal() { return timingTotal; }
    public boolean getTimingIsSocketReused() { return timingIsSocketReused; }
    public long getTimingTotalSendBytes() { return timingTotalSendBytes; }
    public long getTimingTotalReceivedBytes() { return timingTotalReceivedBytes; }
    public String getRemoteIp() { return remoteIp; }
    public String getRequestLog() { return requestLog; }
    public String getRequestInfo() { return requestInfo; }
    public long getDownload() { return download; }
}
