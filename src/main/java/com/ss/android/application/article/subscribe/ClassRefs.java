/*
 * Holds two shared static Class references, both null until some caller assigns them.
 */
package com.ss.android.application.article.subscribe;

public class ClassRefs {
    public static Class<?> firstClass;
    public static Class<?> secondClass;
}
