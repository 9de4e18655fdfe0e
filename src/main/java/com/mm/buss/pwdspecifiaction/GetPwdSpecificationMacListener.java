package com.mm.buss.pwdspecifiaction;

import com.company.NetSDK.NET_OUT_PWD_SPECI;

/**
 * Result of GetPwdSpecificationMacTask: 20000 with the password rules, or the SDK error code with
 * null.
 */
public interface GetPwdSpecificationMacListener {
    void onGetPwdSpecificationMacResult(int result, NET_OUT_PWD_SPECI outPwdSpeci);
}
