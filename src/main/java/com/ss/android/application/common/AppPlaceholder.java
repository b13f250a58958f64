package com.ss.android.application.common;

// empty placeholder class
public class AppPlaceholder {
}
