/*
 * Contract for a login provider: started with a listener, then queried for login state and user
 * ID, and asked to show login or log out.
 */
package com.talveto.component.usercenter;

public interface IUserCenterSpi {
	
	public abstract void init(IUserCenterListener listener);	
	public abstract boolean isLogin();
	public abstract void showLogin();
	public abstract void logout();

	public String getUid();

}
