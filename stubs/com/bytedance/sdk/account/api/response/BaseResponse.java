// Stand-in for the account SDK (no registry serves it): the result of an account request.
package com.bytedance.sdk.account.api.response;

public class BaseResponse {
    public boolean success;
    public int errorCode;
    public String errorMsg;
}
