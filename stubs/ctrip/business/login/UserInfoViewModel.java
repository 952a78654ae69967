package ctrip.business.login;

/** Stand-in for the host app's signed-in user model. */
public class UserInfoViewModel {
    public String userID;
    public String authentication;
}
