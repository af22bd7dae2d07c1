/*
 * Stand-in for the GCM client library's GCMRegistrar together with the phone's GCM service, neither
 * of which can be had here. register() answers as the GCM service would: it starts the app's
 * GCMIntentService with a registration intent that carries a registration id issued fresh.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {
    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
                .setClassName(context, context.getPackageName() + ".GCMIntentService")
                .putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
        // Starts the answer itself instead of asking the GCM service, unlike the library.
        context.startService(intent);
    }
}
