/*
 * An empty marker type with no fields or behaviour.
 */
package com.ss.android.application.article.feed.model;

public class Placeholder {
}
