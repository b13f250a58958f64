/*
 * Deprecated contract for objects able to supply an AccountInfo.
 */
package com.bytedance.sdk.account.model.result;

import com.bytedance.sdk.account.model.AccountInfo;

@Deprecated
public interface AccountInfoProvider {
    @Deprecated
    AccountInfo getAccountInfo();
}
