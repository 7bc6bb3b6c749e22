/*
 * Singleton that tracks whether the SDK initialization handshake is in flight or done, and
 * triggers init and auth requests. initIfNeeded, reInit and network reconnects all go through
 * trySendInitReq, which allows one init request at a time; InitEngine reports back through
 * markInitSucceed or markInitFailed, and response heads are checked for ticket state via
 * checkIfNeedResetTicket. The instance registers itself for system events when first created.
 */
package com.tencent.bs.network.sec;

import com.tencent.bs.event.MainEventHandler;
import com.tencent.bs.monitor.MonitorEvent;
import com.tencent.bs.monitor.SystemEventManager;
import com.tencent.bs.monitor.NetworkMonitor.MonitorListener;
import com.tencent.bs.network.jce.RspHead;
import com.tencent.bs.util.Logger2;

/**
 * 管理初始化请求和认证请求的发送状态
 */
public class AuthManager implements MonitorListener {

	private static final String TAG = "AuthManager_";

	private InitEngine initEngine;
	private AuthEngine authEngine;
	
	private AuthManager() {
		SystemEventManager.getInstance().addListener(this);
	}

	/**
	 * initSending blocks duplicate init requests until a mark method or reset clears it;
	 * initSucceed short-circuits initIfNeeded and onConnected.
	 */
	private boolean initSending = false;
	private boolean initSucceed = false;

	/**
	 *  是否已经初始化成功
	 * @return
	 */
	public boolean isInitSucceed() {
		return initSucceed;
	}

	/**
	 * 初始化成功之后调用
	 */
	public synchronized void markInitSucceed() {
		Logger2.i(TAG, ">markInitSucceed");
		initSending = false;
		initSucceed = true;
		MainEventHandler.getInstance().sendEmptyMessage(3);
	}

	/**
	 * 初始化失败之后调用
	 */
	public synchronized void markInitFailed() {
		Logger2.i(TAG, ">markInitFailed");
		initSending = false;
		initSucceed = false;
	}

	/**
	 * 需要初始化的时候调用
	 */
	public void initIfNeeded() {
		if (initSucceed) {
			return;
		} else {
			trySendInitReq();
		}

	}

	/**
	 * Sets initSending after handing the request to InitEngine, ignoring the send result; because
	 * the mark methods share this monitor, a reply handled on another thread waits until the flag
	 * is set.
	 */
	private synchronized void trySendInitReq() {
		if (initSending) {
			Logger2.i(TAG, "init req is sending!! give up");
			return;
		} else {
			Logger2.i(TAG, ">trySendInitReq");
			sendInitReq();
			initSending = true;
		}
	}
	
	private int sendInitReq() {
		if (initEngine == null) {
			initEngine = new InitEngine();
		}
		Logger2.i(TAG, ">sendInitReq");
		return initEngine.sendRequest();
	}

	/**
	 * 发送AuthSdkReq
	 */
	public synchronized void sendAuthReq() {
		if (authEngine == null) {
			authEngine = new AuthEngine();
		}
		authEngine.sendRequest();
		Logger2.i(TAG, ">sendAuthReq");
	}
	
	/**
	 * 检查响应头中的csTicketState，为1时重新发送AuthSdkReq
	 * 
	 * @param head
	 * @return head为空或csTicketState为0、1时返回false，否则返回true
	 */
	public synchronized boolean checkIfNeedResetTicket(RspHead head) {
		Logger2.i(TAG, ">checkIfNeedResetTicket");
		if (head == null) {
			return false;
		}
		
		// Example: state 0 returns false with no action, 1 resends the auth request and still
		// returns false, and any other value such as 2 returns true for the caller to act on.
		if (head.csTicketState == 0) {
			Logger2.i(TAG, ">checkIfNeedResetTicket csTicketState=0");
			return false;
		} else if (head.csTicketState == 1) {
			//重新发送AuthSdkReq
			Logger2.i(TAG, ">checkIfNeedResetTicket csTicketState=1");
			sendAuthReq();
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * 复位状态、清除ticket并重新发送初始化请求
	 */
	public void reInit() {
		Logger2.i(TAG, ">reInit");
		reset();
		SecManager.getInstance().clearTicket();
		trySendInitReq();
	}
	
	/**
	 * 复位
	 */
	private synchronized void reset() {
		Logger2.i(TAG, ">reset");
		initSending = false;
		initSucceed = false;
	}

	private static volatile AuthManager instance;

	public static AuthManager getInstance() {
		if (instance == null) {
			synchronized (AuthManager.class) {
				if (instance == null) {
					instance = new AuthManager();
				}
			}
		}
		return instance;
	}

	@Override
	public void onConnected(MonitorEvent event) {
		if (!isInitSucceed()) {
			trySendInitReq();
		}
	}

	@Override
	public void onDisconnected(MonitorEvent event) {

	}

	@Override
	public void onChanged(MonitorEvent oldEvent, MonitorEvent newEvent) {

	}

}
