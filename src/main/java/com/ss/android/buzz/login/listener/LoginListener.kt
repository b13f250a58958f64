/*
 * Marker interface for login callbacks; it declares no methods.
 */
package com.ss.android.buzz.login.listener

interface LoginListener
