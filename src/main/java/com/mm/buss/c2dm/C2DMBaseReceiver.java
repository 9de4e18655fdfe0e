/*
 * Gives the app's C2DM IntentService one place to sort incoming broadcasts. onHandleIntent runs on
 * the service's worker thread and checks the action. Registration results update or clear the
 * stored id, or go to onError, and pushes go to the subclass's onMessage. runIntentInService
 * routes a broadcast into that service by an explicit class name.
 */
package com.mm.buss.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.mm.android.dahua.utility.LogHelper;

import java.io.IOException;

/**
 * Base of the app's C2DM service. C2DMBroadcastReceiver hands it the two C2DM broadcasts:
 * REGISTRATION (registration_id, error or unregistered) and RECEIVE (a push, in the extras). The
 * registration id is kept in the preferences "com.google.android.c2dm" under "dm_registration",
 * where the push settings read it.
 */
public abstract class C2DMBaseReceiver extends IntentService {
    public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";
    private static final String EXTRA_REGISTRATION_ID = "registration_id";
    private static final String EXTRA_UNREGISTERED = "unregistered";
    private static final String EXTRA_ERROR = "error";
    private static final String PREFERENCE = "com.google.android.c2dm";
    private static final String PREKEY = "dm_registration";
    /** The app's service that extends this class. */
    private static final String RECEIVER_CLASS = ".c2dm.C2DMReceiver";

    private final String mSenderId;

    public C2DMBaseReceiver(String senderId) {
        // IntentService uses this name for its worker thread, so the thread is named after the
        // sender id.
        super(senderId);
        mSenderId = senderId;
    }

    protected abstract void onMessage(Context context, Intent intent);

    public abstract void onError(Context context, String errorId);

    public void onRegistered(Context context, String registrationId) throws IOException {
        // commit writes synchronously, so the id is saved before onRegistered returns.
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit()
                .putString(PREKEY, registrationId).commit();
    }

    public void onUnregistered(Context context) {
        context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit().remove(PREKEY).commit();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // onHandleIntent can be passed a null intent, so return early when there is none.
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        // Intents with any other action are ignored.
        if (REGISTRATION_CALLBACK_INTENT.equals(intent.getAction())) {
            handleRegistration(context, intent);
        } else if (C2DM_INTENT.equals(intent.getAction())) {
            onMessage(context, intent);
        }
    }

    private void handleRegistration(Context context, Intent intent) {
        String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
        String error = intent.getStringExtra(EXTRA_ERROR);
        // The order matters: an intent carrying "unregistered" counts as an unregistration even if
        // it also has an error. An error comes before registration. With none of the three extras,
        // onRegistered is called with a null id.
        if (intent.getStringExtra(EXTRA_UNREGISTERED) != null) {
            onUnregistered(context);
        } else if (error != null) {
            LogHelper.d("C2DM", "registration of " + mSenderId + " failed: " + error, null);
            onError(context, error);
        } else {
            try {
                onRegistered(context, registrationId);
            } catch (IOException e) {
                // A subclass's IOException is only logged, so one failure does not stop the
                // service handling later intents.
                LogHelper.d("C2DM", "registration not handled", e);
            }
        }
    }

    /**
     * Starts the app's C2DM service with the broadcast.
     */
    static void runIntentInService(Context context, Intent intent) {
        // The explicit component makes startService reach this app's service. For package
        // "org.example.app" the class is "org.example.app.c2dm.C2DMReceiver".
        intent.setClassName(context, context.getPackageName() + RECEIVER_CLASS);
        context.startService(intent);
    }
}
