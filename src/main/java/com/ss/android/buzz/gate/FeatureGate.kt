/*
 * A contract for a switch that reports through isEnabled whether a feature is on.
 */
package com.ss.android.buzz.gate

interface FeatureGate {

    fun isEnabled(): Boolean
}
