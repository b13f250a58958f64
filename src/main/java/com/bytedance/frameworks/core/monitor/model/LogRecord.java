/*
 * Mutable record of one stored log entry with public fields. Setters return this for chaining, as
 * in new LogRecord().setType("a").setData("b"), and toString prints every field.
 */
package com.bytedance.frameworks.core.monitor.model;

@SuppressWarnings("unused")
public class LogRecord {
    public long id;
    public String type;
    public String type2;
    public String data;
    public long versionId;
    public boolean isSampled;
    public long createTime;

    public LogRecord() {

    }

    /**
     * Leaves type2 null, isSampled false and createTime 0 until their setters are called.
     */
    public LogRecord(long id, String type, long versionId, String data) {
        this.id = id;
        this.type = type;
        this.data = data;
        this.versionId = versionId;
    }

    public LogRecord setId(long id) {
        this.id = id;
        return this;
    }

    public LogRecord setType(String type) {
        this.type = type;
        return this;
    }

    public LogRecord setType2(String type2) {
        this.type2 = type2;
        return this;
    }

    public LogRecord setData(String data) {
        this.data = data;
        return this;
    }

    public LogRecord setSampled(boolean isSampled) {
        this.isSampled = isSampled;
        return this;
    }

    public LogRecord setVersionId(long versionId) {
        this.versionId = versionId;
        return this;
    }

    public LogRecord setCreateTime(long createTime) {
        this.createTime = createTime;
        return this;
    }

    @Override
    public String toString() {
        // Prints the label LocalLog followed by all seven fields, with string fields in single
        // quotes.
        return "LocalLog{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", type2='" + type2 + '\'' +
                ", data='" + data + '\'' +
                ", versionId=" + versionId +
                ", createTime=" + createTime +
                ", isSampled=" + isSampled +
                '}';
    }
}
