/*
 * Base for parcelable upload items that lets a Parcel be read back as the right concrete subclass.
 * Subclasses register themselves with registerSubclass, which checks for a public Parcel
 * constructor and stores the class under its name's hash code. writeToParcel writes that hash,
 * then id, then whatever the subclass writes in writeFields. CREATOR reads the hash, looks up the
 * class and calls its Parcel constructor, which must call super(in) to read id before reading its
 * own fields in writeFields order.
 */
package com.ss.android.article.ugc.upload;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.lang.reflect.Constructor;

public abstract class UgcItemInfo implements Parcelable {

    private final static SparseArray<Class<? extends UgcItemInfo>> subclassMap
            = new SparseArray<Class<? extends UgcItemInfo>>();
    public final static Parcelable.Creator<UgcItemInfo> CREATOR
            = new Parcelable.Creator<UgcItemInfo>() {

        @Override
        public UgcItemInfo createFromParcel(Parcel in) {
            return readSubclass(in);
        }

        @Override
        public UgcItemInfo[] newArray(int size) {
            return new UgcItemInfo[size];
        }
    };

    /**
     * Fails at once with a RuntimeException when the public Parcel constructor is missing, since
     * instantiate could not build the class later; registering the same class twice only replaces
     * the entry.
     */
    protected static final void registerSubclass(Class<? extends UgcItemInfo> subclass) {
        try {
            subclass.getConstructor(Parcel.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException(subclass.getSimpleName() + " extends "
                    + UgcItemInfo.class.getSimpleName()
                    + ". so it MUST implement an constructor with parameter \"Parcel\"");
        }

        // Keyed by the class name's hash code, the same int writeToParcel writes first; both sides
        // must use the same key.
        subclassMap.put(subclass.getName().hashCode(), subclass);
    }


    /**
     * Consumes the leading hash; a hash with no registered class leaves subclass null, so
     * getConstructor throws inside instantiate and the read ends in a RuntimeException.
     */
    private static UgcItemInfo readSubclass(Parcel in) {
        int hashCode = in.readInt();
        Class<? extends UgcItemInfo> subclass = subclassMap.get(hashCode);
        return instantiate(in, subclass);
    }


    private static UgcItemInfo instantiate(Parcel in,
                                           Class<? extends UgcItemInfo> subclass) {
        try {
            Constructor<? extends UgcItemInfo> constructor = subclass.getConstructor(Parcel.class);
            // The Parcel arrives positioned just after the hash, so the constructor's first read,
            // super(in), gets the id.
            return constructor.newInstance(in);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("create UgcItemInfo instance error: ", e);
        }
    }


    /**
     * Abstract so that every subclass must define its own equality.
     */
    @Override
    public abstract boolean equals(Object that);


    public final long id;

    public UgcItemInfo(long id) {
        this.id = id;
    }

    public UgcItemInfo(Parcel in) {
        this.id = in.readLong();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getClass().getName().hashCode());
        dest.writeLong(id);
        writeFields(dest, flags);
    }

    protected abstract void writeFields(Parcel dest, int flags);

    @Override
    public int describeContents() {
        return 0;
    }

}
