/*
 * Stand-in for Google's GCM client (not the real library, which no registry serves here): only
 * the scope that a push token is asked for.
 */
package com.google.android.gms.gcm;

public final class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
