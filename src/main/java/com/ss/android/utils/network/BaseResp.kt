package com.ss.android.utils.network

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * The envelope the app's API answers share: message "success" on success, else an error code;
 * permission_status 403 when the account may not do what it asked.
 */
class BaseResp {
  @SerializedName("message")
  val message: String? = null

  @SerializedName("error_code")
  val errorCode: Int = 0

  @SerializedName("permission_status")
  val permissionStatus: Int = 0

  /**
   * Only the exact message "success" counts. A missing message is failure, and error_code is not
   * read here.
   */
  val isSuccess: Boolean
    get() = message == "success"
}

/** The server refused the request for the account (permission_status, e.g. 403). */
class ForbiddenException(val permissionStatus: Int) : Exception("forbidden: $permissionStatus")

/** The server answered with an error code; response is its whole answer. */
class ServerRespException(val errorCode: Int, val response: JsonElement? = null) :
    Exception("server error $errorCode")
