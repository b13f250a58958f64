/*
 * Holds API endpoint, backup hosts and app credentials as private immutable constructor
 * properties.
 */
package com.ss.android.utils

class ApiConfig(
    private val apiHost: String,
    private val apiPort: Int,
    private val backupHosts: List<String>?,
    private val appKey: String?,
    private val appSecret: String?,
    private val channel: String?
)
