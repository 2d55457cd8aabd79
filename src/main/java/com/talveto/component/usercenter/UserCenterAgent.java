/*
 * Bridges one login provider to native script code through NativeInvoker, in both directions.
 * Calling init stores the provider, starts it with this agent as its listener, and registers named
 * handlers that native code calls to show login, log out, or ask for login state, support and user
 * ID. The provider then reports results through the listener methods below, and each one forwards
 * a JSON payload to a matching asynchronous "userCenterOn..." call with no callback. Every call
 * except isSupport depends on init having stored a provider first.
 */
package com.talveto.component.usercenter;

import com.talveto.component.jni.NativeAsyncCallback;
import com.talveto.component.jni.NativeAsyncListener;
import com.talveto.component.jni.NativeInvoker;
import com.talveto.component.jni.NativeSyncListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterAgent implements IUserCenterListener {
	/**
	 * Created lazily under the class lock in getInstance, so concurrent first calls still get the
	 * same agent.
	 */
	private static UserCenterAgent INSTANCE = null;

	private IUserCenterSpi userCenterSpi;

	public static synchronized UserCenterAgent getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new UserCenterAgent();
		}
		
		return INSTANCE;
	}

	private UserCenterAgent() {
	}
	
	public boolean isSupport() {
		// Before init this reports false; the "userCenterIsSupport" handler returns it as the
		// string "false".
		return userCenterSpi != null;
	}
	
	public void init(IUserCenterSpi userCenterSpi) {
		this.userCenterSpi = userCenterSpi;
		// The provider is started before the native handlers are registered, so it may report
		// onInited before native calls can reach this agent.
		this.userCenterSpi.init(this);
		
		NativeInvoker.getInstance().addAsyncListener("userCenterShowLogin", new NativeAsyncListener() {
			@Override
			public void onInvoke(JSONObject param, NativeAsyncCallback callback) {
				UserCenterAgent.this.showLogin();
			}
		});
		
		NativeInvoker.getInstance().addAsyncListener("userCenterLogout", new NativeAsyncListener() {
			@Override
			public void onInvoke(JSONObject param, NativeAsyncCallback callback) {
				UserCenterAgent.this.logout();
			}
		});
		
		NativeInvoker.getInstance().addSyncListener("userCenterIsLogin", new NativeSyncListener(){
			@Override
			public String onInvoke(JSONObject param) {
				// Sync handlers must return a string, so the boolean goes back as "true" or
				// "false".
				return Boolean.toString(UserCenterAgent.this.isLogin());
			}
		});
		
		NativeInvoker.getInstance().addSyncListener("userCenterIsSupport", new NativeSyncListener(){
			@Override
			public String onInvoke(JSONObject param) {
				return Boolean.toString(UserCenterAgent.this.isSupport());
			}
		});

		NativeInvoker.getInstance().addSyncListener("userCenterGetUid", new NativeSyncListener(){
			@Override
			public String onInvoke(JSONObject param) {
				String uid = UserCenterAgent.this.getUid();
				// A null user ID is sent back to native code as an empty string.
				return uid == null? "" : uid;
			}
		});

	}

	/**
	 * Like isLogin, logout and getUid, this calls the stored provider directly and throws
	 * NullPointerException if init has not run.
	 */
	public void showLogin() {
		userCenterSpi.showLogin();
	}
	
	public boolean isLogin() {
		return userCenterSpi.isLogin();	
	}

	public void logout() {
		userCenterSpi.logout();
	}

	public String getUid() {
		return userCenterSpi.getUid();
	}

	@Override
	public void onInited(boolean isSuccess) {
		JSONObject jsonParam = new JSONObject();
		try {
			// The flag is sent as the string "true" or "false", not as a JSON boolean.
			jsonParam.put("isSuccess", Boolean.toString(isSuccess));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NativeInvoker.getInstance().invokeCSharpAsync("userCenterOnInited", jsonParam, null);
	}
	
	@Override
	public void onLogin(String uid) {
		JSONObject jsonParam = new JSONObject();
		try {
			// org.json drops the key when the value is null, so a null uid arrives as an empty
			// object.
			jsonParam.put("uid", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NativeInvoker.getInstance().invokeCSharpAsync("userCenterOnLogin", jsonParam, null);
	}

	@Override
	public void onLoginCancel() {
		JSONObject jsonParam = new JSONObject();
		// Cancel and logout carry no data, so an empty object is sent.
		NativeInvoker.getInstance().invokeCSharpAsync("userCenterOnLoginCancel", jsonParam, null);
	}

	@Override
	public void onLogout() {
		JSONObject jsonParam = new JSONObject();
		NativeInvoker.getInstance().invokeCSharpAsync("userCenterOnLogout", jsonParam, null);
	}
	
	@Override
	public void onLoginError(String msg) {
		JSONObject jsonParam = new JSONObject();
		try {
			jsonParam.put("msg", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NativeInvoker.getInstance().invokeCSharpAsync("userCenterOnLoginError", jsonParam, null);
	}

	@Override
	public void onLogoutError(String msg) {
		JSONObject jsonParam = new JSONObject();
		try {
			jsonParam.put("msg", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NativeInvoker.getInstance().invokeCSharpAsync("userCenterOnLogoutError", jsonParam, null);
	}
}
