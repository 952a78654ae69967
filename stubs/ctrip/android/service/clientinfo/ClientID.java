package ctrip.android.service.clientinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

import ctrip.foundation.FoundationContextHolder;

/** Stand-in for the host app's client id service: a UUID made once and kept in SharedPreferences. */
public class ClientID {
    public static final String SP_NAME = "ctrip_client_id";
    private static final String KEY = "client_id";
    private static String clientId;

    public static synchronized String getClientID() {
        Context context = FoundationContextHolder.context;
        SharedPreferences sp = context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String stored = sp == null ? null : sp.getString(KEY, null);
        if (!TextUtils.isEmpty(stored)) {
            clientId = stored;
            return clientId;
        }
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
        }
        if (sp != null) {
            sp.edit().putString(KEY, clientId).apply();
        }
        return clientId;
    }
}
