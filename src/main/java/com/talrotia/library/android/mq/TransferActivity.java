/*
 * Turns a notification tap into a service call. The notification opens this activity, which
 * forwards its extras under the click action and ends within onCreate, so it never shows a screen
 * of its own.
 */
package com.talrotia.library.android.mq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talrotia.library.android.mq.gcm.GCMNotificationService;

/**
 * Opened by a tap on a push notification (NotificationUtils.generateNotification): hands the
 * message's extras to GCMNotificationService as a click, which opens the page the message names,
 * and closes at once.
 */
public class TransferActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent click = new Intent(this, GCMNotificationService.class);
        click.setAction(GCMNotificationService.clickAction);
        // With no extras, the service is still started, with the action alone.
        if (getIntent() != null && getIntent().getExtras() != null) {
            click.putExtras(getIntent().getExtras());
        }
        startService(click);
        // Finishing in onCreate keeps this activity out of the back stack.
        finish();
    }
}
