/*
 * Opens a place search either in the maps app or, when that app cannot take it, in the in-app
 * BrowserActivity. openMap probes with a plain maps http intent checked against the package from
 * getMapsPackage; if that package can handle it, a geo: intent aimed at the same package carries
 * the query, otherwise the query goes into a web maps search URL.
 */
package com.ss.android.framework.location

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.ss.android.application.app.browser.BrowserActivity
import com.ss.android.framework.IntentHelper

class MapsLauncher {
    companion object {
        private var mapsPackage = "com.google.android.apps.maps"

        fun getMapsPackage() = mapsPackage

        fun openMap(context: Context?, key: String) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps"))
            if (IntentHelper.canHandleIntent(context, intent, getMapsPackage())) {
                openGeoIntent(context, key)
            } else {
                openMapsWeb(context, key)
            }
        }

        private fun openGeoIntent(context: Context?, query: String) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=$query"))
            intent.`package` = getMapsPackage()
            // With a null context, neither launch path starts anything.
            context?.startActivity(intent)
        }

        private fun openMapsWeb(context: Context?, query: String) {
            val intent = Intent(context, BrowserActivity::class.java)
            intent.data = Uri.parse("https://www.google.com/maps/search/$query")
            context?.startActivity(intent)
        }
    }
}
