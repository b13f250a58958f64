package com.ss.android.medialib;

/**
 * Caller that the sticker renderer reports to; StickerManager hands it on to the invoker.
 */
public interface StickerInterface {
}
