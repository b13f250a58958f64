/*
 * Class whose companion object Helper exposes a reset() with an empty body.
 */
package com.ss.android.buzz.singleton

class SingletonHolder {
    companion object Helper {
        fun reset() {}
    }
}
