/*
 * Empty abstract base type that login helpers extend.
 */
package com.ss.android.buzz.login.common

abstract class LoginBase
