package ctrip.android.reactnative.tools;

import android.content.Context;
import android.content.SharedPreferences;

import ctrip.foundation.FoundationContextHolder;

/** Stand-in for the host app's React Native debug settings, kept in the "crn_debug" preferences file. */
public class CRNDebugTool {

    public static SharedPreferences getCRNSP() {
        return FoundationContextHolder.context.getSharedPreferences("crn_debug", Context.MODE_PRIVATE);
    }

    private CRNDebugTool() {
    }
}
