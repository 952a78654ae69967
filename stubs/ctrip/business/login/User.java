package ctrip.business.login;

import android.text.TextUtils;

/** Stand-in for the host app's user helper: the signed-in user's authentication. */
public class User {

    public static String getUserAuth() {
        UserInfoViewModel model = CtripLoginManager.getUserModel();
        if (model == null || TextUtils.isEmpty(model.userID) || model.authentication == null) {
            return "";
        }
        return model.authentication;
    }
}
