package com.mm.buss.pwdspecifiaction;

import com.company.NetSDK.NET_OUT_USER_MNG_GETCAPS;

/**
 * Result of GetPwdSpecificationTask: 20000 with the device's user-management capabilities, or the
 * SDK error code with null.
 */
public interface GetPwdSpecificationListener {
    void onGetPwdSpecificationResult(int result, NET_OUT_USER_MNG_GETCAPS outUserMng);
}
