/*
 * Bridges Java and C# through JSON text: outgoing messages get a fixed envelope and go to the
 * sender given to initWithGLView, which must run first, and incoming requests are routed by
 * event_name to listeners registered by name. Sync requests run their listener on the calling
 * thread and return its text. Async requests, and replies to Java-initiated calls, are handled on
 * the activity's UI thread, where stored callbacks are matched by event_id.
 */
package com.talveto.component.jni;

import android.app.Activity;
import android.util.Log;

import com.talveto.component.UnitySendMsgListener;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeInvoker {
	/**
	 * singleton getter
	 */
	static public NativeInvoker getInstance() {
		if (_instance == null) {
			_instance = new NativeInvoker();
		}
		return _instance;
	}
	
	/**
	 * init with the activity and the message sender
	 */	
	public int initWithGLView(Activity activity, UnitySendMsgListener sender) {
		_funSender = sender;
		_activity = activity;
		
		// These fill the envelope's state field: 0 for a normal message, 1 for an error reply.
		// Until this runs, the lookups yield null.
		_stateCodes.put(JsonState.Send, 0);
		_stateCodes.put(JsonState.Error, 1);
		
		return 0;
	}
	
	/**
	 * The first listener registered for a name wins; a later one is logged and dropped, so
	 * replacing it needs removeSyncListener first.
	 */
	public void addSyncListener(String evtName, NativeSyncListener listener) {
		if (!_syncListeners.containsKey(evtName)) {
			_syncListeners.put(evtName, listener);
		} else {
			Log.d(TAG, "regiseted sync event" + evtName);
		}
	}
	
	public void removeSyncListener(String evtName) {
		if (_syncListeners.containsKey(evtName)) {
			_syncListeners.remove(evtName);
		}		
	}
	
	/**
	 * Same first-wins rule, kept in a separate map, so one name can have both a sync and an async
	 * listener.
	 */
	public void addAsyncListener(String evtName, NativeAsyncListener listener) {
		if (!_asyncListeners.containsKey(evtName)) {
			_asyncListeners.put(evtName, listener);
		} else {
			Log.d(TAG, "regiseted async event" + evtName);
		}
	}
	
	public void removeAsyncListener(String evtName) {
		if (_asyncListeners.containsKey(evtName)) {
			_asyncListeners.remove(evtName);
		}
	}
	
	/**
	 * A null data is sent as an empty object. With a callback, the counter is advanced and the
	 * callback is stored under the new id. For example, the first such call with name
	 * "payOnIsInit" and data {"isInit":"true"} sends {"event_name":"payOnIsInit","state":0,
	 * "event_data":{"isInit":"true"}, "event_id":1, "callback":false}. Without a callback, the
	 * counter stays put and the latest issued id is sent, which is 0 at first.
	 */
	public void invokeCSharpAsync(final String evtName, final JSONObject data, final NativeAsyncInvokeCallback callback) {
		
		String jsData = data == null ? "{}" : data.toString();
		
		if (callback != null) {
			_asyncInvokeCount++;
			_asyncInvokes.put(_asyncInvokeCount, callback);
		}
		
		String str = String.format(Locale.US, _jsonFormat, evtName, _stateCodes.get(JsonState.Send),
				jsData, _asyncInvokeCount, false);		
		_funSender.onInvoke("ComponentMgr_GameObject", "OnJavaInvoker", str);
	}
	
	/**
	 * java发起的异步请求在C#归来后的回调
	 */
	private void invokeCSharpAsyncCallback(final String jsonStr) {
		
		_activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
					
					JSONObject jsonObj = new JSONObject(jsonStr);
					String evtName = jsonObj.getString("event_name");
					Integer evtId = jsonObj.getInt("event_id");
					if (_asyncInvokes.containsKey(evtId)) {
						_asyncInvokes.get(evtId).onInvoke(jsonObj.getJSONObject("event_data"));
						_asyncInvokes.remove(evtId);
						Log.d(TAG, "async callback event " + evtName);
						
					}
				} catch (JSONException ex) {
					Log.d(TAG, "async callback native invoke failure ");
				}								
			}});		
	}
	
	/**
	 * 让C#调用本地异步方法
	 */
	private String invokeAsyncByCSharp(final String jsonStr) {
		
		_activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Starts as the raw text quoted as a JSON string, so the error reply stays valid
				// JSON when parsing fails.
				String echo = JSONObject.quote(jsonStr);
				try {
					Log.d(TAG, "JsonStr = >" + jsonStr);
					JSONObject jsonObj = new JSONObject(jsonStr);
					echo = jsonStr;
					final String evtName = jsonObj.getString("event_name");
					final int invokeId = jsonObj.getInt("event_id");
					NativeAsyncListener listener = _asyncListeners.get(evtName);
					if (listener != null) {
						Log.d(TAG, "async event " + evtName);
						listener.onInvoke(jsonObj.getJSONObject("event_data"), new NativeAsyncCallback() {
							
							@Override
							public void onInvoke(JSONObject cbData) {
								String cbJsonStr = String.format(Locale.US, _jsonFormat, evtName, _stateCodes.get(JsonState.Send), 
										cbData.toString(), invokeId, true);
								cSharpInvokeJavaAsyncCallback(cbJsonStr);
							}
						});
						return;						
					} else {
						Log.d(TAG, "async event " + evtName + " session error");
					}

				} catch (JSONException ex) {
					Log.d(TAG, "async native invoke failure ");
				}
				// Error reply has an empty event name, state 1, id -1, and echoes the original
				// request text as event_data, as a JSON string when the text is not JSON.
				cSharpInvokeJavaAsyncCallback(String.format(Locale.US, _jsonFormat, "", _stateCodes.get(JsonState.Error),
						echo, -1, false));
			}});
		
		return "";
	}
	
	private void cSharpInvokeJavaAsyncCallback(String jsonStr) {
		_funSender.onInvoke("ComponentMgr_GameObject", "OnJavaInvoker", jsonStr);
	}
	
	/**
	 * 让C#调用本地同步方法
	 */
	 private String invokeSyncByCSharp(String jsonStr) {
		
		String cbJsonStr = "";
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			String evtName = jsonObj.getString("event_name");
			NativeSyncListener listener = _syncListeners.get(evtName);
			if (listener != null) {
				Log.d(TAG, "sync event " + evtName);
				cbJsonStr = listener.onInvoke(jsonObj.getJSONObject("event_data"));
			} else {
				Log.d(TAG, "sync event " + evtName + " session error");
			}
			
		} catch (JSONException ex) {
			Log.d(TAG, "sync native invoke failure ");
		}
		
		return cbJsonStr;
	}
	 
	 /**
	  * Sends the text without the envelope, so the caller supplies the whole message.
	  */
	 public void InvokeCSharp(String jsonData) {
		 Log.d("JAVA", "InvokeCSharp  !!!");
		 _funSender.onInvoke("ComponentMgr_GameObject", "OnJavaInvoker", jsonData);
	 }
	
	static enum JsonState {
		Send, Error
	}
	
	private HashMap<String, NativeSyncListener> _syncListeners = new HashMap<String, NativeSyncListener>();
	private HashMap<Integer, NativeAsyncInvokeCallback> _asyncInvokes = new HashMap<Integer, NativeAsyncInvokeCallback>();
	private HashMap<String, NativeAsyncListener> _asyncListeners = new HashMap<String, NativeAsyncListener>();
	private HashMap<JsonState, Integer> _stateCodes = new HashMap<JsonState, Integer>();
	/**
	 * Incremented before use, so the first stored id is 1.
	 */
	private Integer _asyncInvokeCount = 0;
	private Activity _activity = null;
	private UnitySendMsgListener _funSender = null;
	private static NativeInvoker _instance = null;
	private final static String TAG = "Java_NativeInvoker ";
	/**
	 * event_data is inserted unquoted, so its value must already be valid JSON text.
	 */
	private static String _jsonFormat = "{\"event_name\":\"%s\",\"state\":%d, \"event_data\":%s, \"event_id\":%d, \"callback\":%b}"; 
}
