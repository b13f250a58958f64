package com.ss.android.application.article.category.event;

/**
 * Posted when a feed's data has arrived, so a tab strip held back for the header starts its
 * entrance animation.
 */
public class DataReceiveEvent {
}
