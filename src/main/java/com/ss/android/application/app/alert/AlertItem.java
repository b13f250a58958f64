/*
 * Carries one option of a styled alert; picking it opens its url and reports its value.
 */
package com.ss.android.application.app.alert;

import com.ss.android.framework.statistic.event.ConfigState;

public class AlertItem extends ConfigState {
    public String label;
    public int index;
    public String url;
    public String value;
    public String extra;
}
