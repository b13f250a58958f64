package com.ss.android.ad.fb;

/**
 * Marks a view that a Facebook native ad may register as one of its own (such as its AdChoices
 * icon); it declares no methods.
 */
public interface FbAdMarker {
}
