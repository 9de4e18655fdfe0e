// Stand-in for the vendor cloud component (com.mm.easy4IpApi.Easy4IpComponentApi): requests to
// the maker's cloud service. That service can't be reached from here, so every request answers
// with the failure reply {"Success":false,"Data":<reason>}.
package com.mm.easy4IpApi;

public class Easy4IpComponentApi {

    private static final Easy4IpComponentApi INSTANCE = new Easy4IpComponentApi();

    public static Easy4IpComponentApi instance() {
        return INSTANCE;
    }

    /** Asks the cloud to reset a device's password with a security code. */
    public String ResetSecurityCode(String securityCode, String key, int type, int version) {
        return "{\"Success\":false,\"Data\":\"cloud service not reachable\"}";
    }
}
