/*
 * Handles incoming SMS broadcasts by rebuilding each message from its PDUs. The first message's
 * body is stored through SessionManager.saveCode, and the body and sender are also kept in fields.
 * Broadcasts with any other action, or without extras, are ignored.
 */
package com.ralrizo.apps.smcportal.UI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.ralrizo.apps.smcportal.Preferences.SessionManager;

public class SMSReceiver extends BroadcastReceiver {

    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    private static final String TAG = "SMSBroadcastReceiver";
    private ResultInterface resultInterface;
    String finalCode = "", person = "";



    @Override
    public void onReceive(Context context, Intent intent) {

        // Only the SMS-received action is processed.
        if (intent.getAction().equals(SMS_RECEIVED)) {


            SessionManager sessionManager = new SessionManager(context);

            Bundle dataBundle = intent.getExtras();
            //retrieve the SMS message received
            if (dataBundle != null) {
                Object[] pdus = (Object[]) dataBundle.get("pdus");
                SmsMessage[] msgs = new SmsMessage[pdus.length];
                for (int i = 0; i < pdus.length; i++) {

                    // From Android M the PDU format extra is passed so the bytes decode correctly;
                    // older versions use the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String format = dataBundle.getString("format");
                        msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i], format);
                    } else {
                        msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);

                    }

                }
                // only the first message is used
                if (msgs[0] != null) {
                    // Persisting the body through SessionManager lets other screens read the
                    // received code later.
                    sessionManager.saveCode(msgs[0].getMessageBody());

                    intent.putExtra("msg", msgs[0].getMessageBody());
                    finalCode = msgs[0].getMessageBody();
                    // The sender's displayed address is kept alongside the body in this receiver
                    // instance.
                    person = msgs[0].getDisplayOriginatingAddress();
                    Log.e("sms", " message received");


                }

            }
        }
    }
}
