/*
 * Declares an empty class with no fields or methods.
 */
package com.ss.android.application.article.category.model;

public class CategoryPlaceholderB {
}
