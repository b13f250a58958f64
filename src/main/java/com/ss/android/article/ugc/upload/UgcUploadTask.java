/*
 * Mutable, parcelable record of one upload: the item, a status code, progress, an update time,
 * error details and postBy. The public setters and package code change it in place;
 * UgcUploadService, for example, resets or fails tasks during recovery. writeToParcel and the
 * Parcel constructor handle the fields in the same order, and the item is written as a parcelable,
 * so its concrete subclass is rebuilt through the hash lookup of the CREATOR it inherits from
 * UgcItemInfo.
 */
package com.ss.android.article.ugc.upload;

import android.os.Parcel;
import android.os.Parcelable;

public final class UgcUploadTask implements Parcelable {

    UgcItemInfo itemInfo;

    /**
     * These defaults apply to the non-Parcel constructors; the Parcel constructor overwrites every
     * field.
     */
    int status = UPLOAD_WAITING;
    int progress;
    long updateTime;

    /**
     * errorType defaults to 0, the value of TYPE_NONE, while errorMsg and postBy stay null until
     * set.
     */
    int errorType;
    String errorCode = ERROR_NONE;
    String errorMsg;
    String postBy;

    /**
     * Reads in exactly the order writeToParcel writes; changing one without the other shifts every
     * later field.
     */
    protected UgcUploadTask(final Parcel in) {
        // A null item written by writeParcelable reads back as null.
        this.itemInfo = in.readParcelable(UgcItemInfo.class.getClassLoader());
        this.status = in.readInt();
        this.progress = in.readInt();
        this.updateTime = in.readLong();
        this.errorType = in.readInt();
        this.errorCode = in.readString();
        this.errorMsg = in.readString();
        this.postBy = in.readString();
    }

    public UgcUploadTask(final UgcItemInfo itemInfo, int status, int progress, long updateTime) {
        this.itemInfo = itemInfo;
        this.status = status;
        this.progress = progress;
        this.updateTime = updateTime;
    }

    /**
     * Chains down to a waiting task with progress 0, stamped with the current time.
     */
    public UgcUploadTask(final UgcItemInfo itemInfo) {
        this(itemInfo, UPLOAD_WAITING);
    }

    public UgcUploadTask(final UgcItemInfo itemInfo, int status) {
        this(itemInfo, status, 0, System.currentTimeMillis());
    }

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    public UgcItemInfo getItemInfo() {
        return itemInfo;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public int getErrorType() {
        return errorType;
    }

    /**
     * Sets all three error fields together; recoverTasks writes the same fields directly and
     * builds codes from the prefixes below, such as CLIENT_ERROR_PREFIX plus "app_killed".
     */
    public void setError(int errorType, String errorCode, String errorMsg) {
        this.errorType = errorType;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public void setPostBy(String postBy) {
        this.postBy = postBy;
    }

    public String getPostBy() {
        return postBy;
    }

    @Override
    public String toString() {
        return "UgcUploadTask{" +
                "ugcItemInfo=" + itemInfo +
                ", status=" + status +
                ", progress=" + progress +
                ", updateTime=" + updateTime +
                ", errorType=" + errorType +
                ", errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", postBy='" + postBy + '\'' +
                '}';
    }

    public static final Parcelable.Creator<UgcUploadTask> CREATOR
            = new Parcelable.Creator<UgcUploadTask>() {

        @Override
        public UgcUploadTask createFromParcel(Parcel in) {
            return new UgcUploadTask(in);
        }

        @Override
        public UgcUploadTask[] newArray(int size) {
            return new UgcUploadTask[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.itemInfo, flags);
        dest.writeInt(this.status);
        dest.writeInt(this.progress);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.errorType);
        dest.writeString(this.errorCode);
        dest.writeString(this.errorMsg);
        dest.writeString(this.postBy);
    }

    /**
     * Values for status; recovery leaves UPLOAD_FAILED and UPLOAD_STOPPED tasks untouched and
     * rewrites a task with any other value.
     */
    public static final int UPLOAD_WAITING = 0;
    public static final int UPLOAD_IN_PROGRESS = 1;
    public static final int UPLOAD_STOPPED = 2;
    public static final int UPLOAD_FAILED = 3;
    public static final int UPLOAD_BINDING = 4;
    public static final int UPLOAD_FINISHED = 5;
    public static final int UPLOAD_DELETED = 6;

    /**
     * Values for errorType, stating which side reported the error.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_UPLOAD_SDK = 1;
    public static final int TYPE_PUBLISH = 2;
    public static final int TYPE_CLIENT = 3;

    /**
     * Prefixes put in front of errorCode to name where the error came from; ERROR_NONE is the
     * initial code.
     */
    public static final String UPLOADER_ERROR_PREFIX = "uploader_";
    public static final String PUBLISH_ERROR_PREFIX = "publish_";
    public static final String CLIENT_ERROR_PREFIX = "client_";

    public static final String ERROR_NONE = "none";

}
