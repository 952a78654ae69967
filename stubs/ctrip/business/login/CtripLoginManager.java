package ctrip.business.login;

import android.text.TextUtils;
import android.util.Log;

/** Stand-in for the host app's login manager: sign-in is not rebuilt; nobody is signed in until updateUserModel. */
public class CtripLoginManager {
    private static volatile UserInfoViewModel userModel;

    // For the host: sign a user in, or out with null.
    public static void updateUserModel(UserInfoViewModel model) {
        userModel = model;
        Log.i("CtripLoginManager", "user " + (model == null ? "signed out" : model.userID));
    }

    public static UserInfoViewModel getUserModel() {
        return userModel;
    }

    public static boolean isMemberLogin() {
        UserInfoViewModel model = userModel;
        return model != null && !TextUtils.isEmpty(model.userID);
    }

    public static String getUserID() {
        UserInfoViewModel model = userModel;
        return model != null && !TextUtils.isEmpty(model.userID) ? model.userID : "";
    }
}
