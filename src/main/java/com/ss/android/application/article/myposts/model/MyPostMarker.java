/*
 * Empty class with no fields, methods or behavior of its own.
 */
package com.ss.android.application.article.myposts.model;

public class MyPostMarker {
}
