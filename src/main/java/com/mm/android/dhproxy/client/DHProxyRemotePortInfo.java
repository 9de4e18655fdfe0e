package com.mm.android.dhproxy.client;

/**
 * Filled by the native ToUProxy library's QueryRemoteInfo for one mapped port; its fields are the
 * library's and no Java code reads them.
 */
public class DHProxyRemotePortInfo {
}
