/*
 * Value object whose identity is its type, event, label and extra strings. Both equality and
 * hashing ignore id, so two instances with different ids but the same four strings are equal.
 */
package com.bytedance.frameworks.core.monitor.model;

import android.text.TextUtils;

public class VersionInfo {
    public long id;
    public String type;
    public String event;
    public String label;
    public String extra;

    public VersionInfo(long id, String type, String event, String label, String extra) {
        this.id = id;
        this.type = type;
        this.event = event;
        this.label = label;
        this.extra = extra;
    }

    /**
     * Leaves id at 0.
     */
    public VersionInfo(String type, String event, String label, String extra) {
        this.type = type;
        this.event = event;
        this.label = label;
        this.extra = extra;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Exact class comparison, so an instance of a subclass never equals a plain VersionInfo.
        if (getClass() != obj.getClass()) {
            return false;
        }

        VersionInfo other = (VersionInfo) obj;
        // TextUtils.equals treats two nulls as equal, so a null field on both sides matches.
        if (!TextUtils.equals(type, other.type)) {
            return false;
        }

        if (!TextUtils.equals(event, other.event)) {
            return false;
        }

        if (!TextUtils.equals(label, other.label)) {
            return false;
        }

        return TextUtils.equals(extra, other.extra);
    }

    @Override
    public int hashCode() {
        // Sums the four field hashes, with null counted as 0, which matches the fields that equals
        // compares; for example, ("a", null, null, null) hashes to "a".hashCode().
        return hashOf(type) + hashOf(event) + hashOf(label) + hashOf(extra);
    }

    private static int hashOf(Object obj) {
        return obj != null ? obj.hashCode() : 0;
    }
}
