/*
 * Stand-in sign-in provider (no sign-in service is in this code): a plugin whose user center
 * signs in a guest, with a uid made from the device id.
 */
package com.talveto.stub.signin;

import com.talveto.component.DefaultPlugin;
import com.talveto.component.common.AndroidPlatformInfo;
import com.talveto.component.usercenter.IUserCenterListener;
import com.talveto.component.usercenter.IUserCenterSpi;

public class GuestSignInPlugin extends DefaultPlugin implements IUserCenterSpi {
    private IUserCenterListener listener;
    private String uid;

    @Override
    public String getName() {
        return "guest";
    }

    @Override
    public IUserCenterSpi getUserCenter() {
        return this;
    }

    @Override
    public void init(IUserCenterListener listener) {
        this.listener = listener;
        listener.onInited(true);
    }

    @Override
    public boolean isLogin() {
        return uid != null;
    }

    @Override
    public void showLogin() {
        uid = "guest-" + AndroidPlatformInfo.getUniquePsuedoID();
        listener.onLogin(uid);
    }

    @Override
    public void logout() {
        if (uid == null) {
            listener.onLogoutError("nobody is signed in");
            return;
        }
        uid = null;
        listener.onLogout();
    }

    @Override
    public String getUid() {
        return uid;
    }
}
