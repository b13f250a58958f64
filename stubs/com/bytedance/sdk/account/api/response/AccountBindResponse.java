// Stand-in for the account SDK (no registry serves it): the result of binding the signed-in account.
package com.bytedance.sdk.account.api.response;

public class AccountBindResponse extends BaseResponse {
}
