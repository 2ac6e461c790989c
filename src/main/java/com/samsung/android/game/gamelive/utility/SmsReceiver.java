/*
 * Wraps one dynamically registered broadcast receiver that listens for incoming SMS.
 * startListening registers it and sets the listener, and stopListening unregisters it and drops
 * the listener, so the two calls must be paired. Each matching broadcast is turned into SmsMessage
 * objects, which are logged and passed to the current listener.
 */
package com.samsung.android.game.gamelive.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * To receive SMS message
 *
 */
public class SmsReceiver {
    private BroadcastReceiver receiver;
    private Context context = null;
    /**
     * While this is null, messages are only logged and not forwarded.
     */
    private SmsListener listener = null;

    @FunctionalInterface
    public interface SmsListener {
        public void onSmsReceived(SmsMessage[] messages);
    }

    /**
     * Builds the receiver once; it reads the listener field at delivery time, so it follows later
     * startListening and stopListening calls.
     */
    private BroadcastReceiver buildReceiver() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                        // Decodes the broadcast's message parts into one array.
                        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                        for (int i = 0, size = messages.length; i < size; i++) {
                            AppLog.debug("SmsReceiver", " msg= " + messages[i].toString());
                        }

                        if (listener != null) {
                            listener.onSmsReceived(messages);
                        }
                    }
                }
            }
        };
        return receiver;
    }

    public SmsReceiver(Context context) {
        this.context = context;
        this.receiver = buildReceiver();
    }

    public void startListening(SmsListener listener) {
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Registered before the listener is set, so a broadcast arriving in between is only
        // logged.
        context.registerReceiver(receiver, intentFilter);

        this.listener = listener;
    }

    public void stopListening() {
        // Throws if the receiver is not registered, for example on a second stop without a start
        // in between.
        context.unregisterReceiver(receiver);
        listener = null;
    }
}
