package com.mm.android.dhproxy.client;

/**
 * Handed to the native ToUProxy library by regP2PTraversalInfoHandler; the library calls it back
 * with its own methods, none of which Java code calls.
 */
public interface DHProxyEventNotifier {
}
