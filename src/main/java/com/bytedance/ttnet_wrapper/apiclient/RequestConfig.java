/*
 * Subclasses BaseMetrics without adding any members, so it carries only the inherited fields.
 */
package com.bytedance.ttnet_wrapper.apiclient;

import com.bytedance.ttnet.metrics.BaseMetrics;

public class RequestConfig extends BaseMetrics {
}
