package com.talveto.component.usercenter;

/**
 * Events of the sign-in provider, reported to UserCenterAgent.
 */
public interface IUserCenterListener {

	void onInited(boolean isSuccess);

	void onLogin(String uid);

	void onLoginCancel();

	void onLogout();

	void onLoginError(String msg);

	void onLogoutError(String msg);
}
