/*
 * Holds one int, set at construction and read through getValue; it cannot be changed afterwards.
 */
package com.ss.android.ad.model;

public class IntHolder
{
    private int value;

    public IntHolder(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
