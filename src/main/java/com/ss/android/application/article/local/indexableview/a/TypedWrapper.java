/*
 * Generic class with no fields or methods; it holds no state.
 */
package com.ss.android.application.article.local.indexableview.a;

public class TypedWrapper<T> {
}
