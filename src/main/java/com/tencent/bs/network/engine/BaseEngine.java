/*
 * Sends Jce requests to the server over HTTPS and reports each outcome to the subclass's
 * onFinished with a request id and a result code. send encodes the request and calls dispatch.
 * dispatch either submits a POST task to TaskExecutor, when the network is up and auth is ready,
 * or parks the request in holdQueue with a timeout. The task retries connect failures, timeouts
 * and non-200 replies from a shared budget, then hands the body to handleResponse, which unpacks
 * it on the executor. Held requests are dispatched again when the network connects or event 3
 * arrives and auth has succeeded.
 */
package com.tencent.bs.network.engine;

import android.os.Message;

import com.qq.taf.jce.JceStruct;
import com.tencent.bs.SdkContext;
import com.tencent.bs.concurrent.TaskExecutor;
import com.tencent.bs.event.EventController;
import com.tencent.bs.event.EventListener;
import com.tencent.bs.monitor.MonitorEvent;
import com.tencent.bs.monitor.NetworkMonitor;
import com.tencent.bs.monitor.SystemEventManager;
import com.tencent.bs.network.ProtocolPackage;
import com.tencent.bs.network.codec.RequestIdGenerator;
import com.tencent.bs.network.codec.SslContextFactory;
import com.tencent.bs.network.jce.PkgRsp;
import com.tencent.bs.network.jce.Response;
import com.tencent.bs.network.sec.AuthManager;
import com.tencent.bs.network.sec.SecManager;
import com.tencent.bs.util.IoUtils;
import com.tencent.bs.util.Logger2;
import com.tencent.bs.util.NetworkInfoProvider;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public abstract class BaseEngine implements EventListener, NetworkMonitor.MonitorListener {
	
	
	static {
        // Runs once when the class loads and registers this module with the SDK context.
        SdkContext.getInstance().registerModule("network", "1.0.2.3899");
    }
	
	/**
	 * Value a request task returns when it completes; the real outcome travels through
	 * handleResponse, not through the Future.
	 */
	private static final Integer successCode = Integer.valueOf(1);

    /**
     * Request id to state for requests submitted to the network. handleResponse removes the entry,
     * and a response whose id has no entry ends with -108. The map is synchronized because both
     * dispatch and executor threads touch it.
     */
    private Map<Integer, RequestState> pendingRequests = Collections.synchronizedMap(new HashMap<Integer, RequestState>());

    /**
     * Starts at 1, so issued ids are positive and never clash with the negative codes dispatch can
     * return.
     */
    private final AtomicInteger requestIdCounter = new AtomicInteger(1);

    /**
     * Subscribes to event 3 from EventController (handled in onEvent) and to connectivity changes,
     * so held requests get resent.
     */
    protected BaseEngine() {
        EventController.getInstance().addListener(3, this);
        SystemEventManager.getInstance().addListener(this);
    }
    
    @Override
    public void onConnected(MonitorEvent event) {
    	// Going online is one of the two triggers for resending held requests; nothing is sent
    	// unless auth has already succeeded.
    	Logger2.i("BaseEngine", "[onConnected] send hold request!");
    	resendHeldRequests();
    }
    
    @Override
    public void onDisconnected(MonitorEvent event) {
    	
    }
    
    @Override
    public void onChanged(MonitorEvent oldEvent, MonitorEvent event) {
    	
    }

    protected int send(JceStruct request) {
        return send(request, -1);
    }

    /**
     * Returns -1 for a null request, otherwise dispatch's result. The id is drawn before encoding,
     * so a request whose encoding comes back empty still uses up an id.
     */
    protected int send(JceStruct request, long clientTimestamp) {

        if (request == null) {
            return -1;
        }

        RequestState state = new RequestState();
        state.request = request;
        state.requestId = requestIdCounter.getAndIncrement();
        state.clientTimestamp = clientTimestamp;

        byte[] req = ProtocolPackage.encodeToBytes(request, clientTimestamp);

        return dispatch(state, req, ProtocolPackage.getRspClass(request));

    }

    
    /**
     * Synchronized on the engine, the same lock retryRequest takes. Returns -110 for a null or
     * empty payload. Otherwise it returns the request id whether the request was sent or held, so
     * the return value does not show which happened.
     */
    synchronized private int dispatch(RequestState state, byte[] req, Class<? extends JceStruct> clazz) {
    	int reqId = -110;
    	// Auth counts as ready if init has succeeded or if SecManager lets this particular request
    	// go without it.
    	boolean authOk = AuthManager.getInstance().isInitSucceed();
    	
		if(!authOk){
			authOk = SecManager.getInstance().canSendDirectly(state.request);
		}
		
    	boolean networkOk = NetworkInfoProvider.isNetworkAvailable();
    	
    	if (req == null || req.length == 0) {
    		reqId = -110;
    	}else{
    		if(networkOk && authOk){
                state.responseType = clazz;

                final Callable<Integer> task;
                task = createRequestTask(state, state.requestId, req);

                // Registered before the task starts, or a fast reply finds no state (-108).
                pendingRequests.put(state.requestId, state);
                state.future = TaskExecutor.getInstance().submit(task);
                
                reqId = state.requestId;
            } else {
            	
            	// Held path: the request waits in holdQueue until resendHeldRequests dispatches it
            	// again or the timer below fails it.
            	final PendingRequest pendingRequest = new PendingRequest();
            	pendingRequest.request = state;
            	pendingRequest.payload = req;
            	pendingRequest.responseType = clazz;
            	
                synchronized(queueLock){
                	holdQueue.add(pendingRequest);
                }
                
                // Auth init is started only when online; when offline, the later connect event
                // does the resend instead.
                if(networkOk){
                	AuthManager.getInstance().initIfNeeded();
                }
                
                // Example: online but auth not ready waits 10000 ms; auth ready but offline waits
                // 5000 ms.
                long delay = authOk?1000*5:1000*10;
                TaskExecutor.getInstance().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						final PendingRequest pending;
                        synchronized(queueLock){
                        	// Checked under queueLock because resendHeldRequests may already have
                        	// drained the queue; -109 is reported only for a request still
                        	// waiting.
                        	if(holdQueue.contains(pendingRequest)){
                        		pending = pendingRequest;
                        		holdQueue.remove(pendingRequest);
                        	}else{
                        		pending = null;
                        	}
                        }
                        
                        if(pending != null){
							onFinished(pending.request.requestId, state.request, null, -109);
                        }
					}
				}, delay);
                
                reqId = state.requestId;
            }
    	}
    	
    	return reqId;
    }
    
    /**
     * Runs on the executor, so onFinished is called on an executor thread. Removing the id first
     * means only the first response for that id finds its state. Failures from the task arrive
     * with a null body and a nonzero code and are passed through unchanged.
     */
    private void handleResponse(final int requestId, final JceStruct request, final byte[] rspBuf, final int resultCode){
    	TaskExecutor.getInstance().submit(new Runnable() {
			
			@Override
			public void run() {
				RequestState state = pendingRequests.remove(requestId);
				if(state == null){
					onFinished(requestId, request, null, -108);
					return;
				}
				
				if(rspBuf == null || resultCode != 0){
					onFinished(requestId, request, null,resultCode );
					return;
				}
				
				// Unwraps in layers: package, then Response, then the body for this request's
				// command. A missing layer fails with its own code: -105, -106 or -107.
				PkgRsp pkgRsp = ProtocolPackage.parsePkgRsp(rspBuf);
				if(pkgRsp == null || pkgRsp.body == null){
					onFinished(requestId, request, null,-105);
					return;
				}
				
				Response response = ProtocolPackage.parseResponse(pkgRsp.body);
				if(response == null || response.mpRsp == null){
					onFinished(requestId, request, null,-106);
					return;
				}
				
				// When the server asks for a ticket reset, the same state, with the same id, goes
				// back into holdQueue and auth re-initializes. The resend re-encodes from the
				// request, which is why no payload is stored here.
				boolean needReset = AuthManager.getInstance().checkIfNeedResetTicket(response.head);
				if(needReset){
					PendingRequest pendingRequest = new PendingRequest();
	            	pendingRequest.request = state;
	            	pendingRequest.responseType = state.responseType;
	            	
	            	synchronized(queueLock){
	            		holdQueue.add(pendingRequest);
                    }
					
					AuthManager.getInstance().reInit();
					// Like any held request it fails with -109 if init does not succeed in time.
					final PendingRequest held = pendingRequest;
					TaskExecutor.getInstance().postDelayed(new Runnable() {
						@Override
						public void run() {
							boolean timedOut;
							synchronized(queueLock){
								timedOut = holdQueue.remove(held);
							}
							if(timedOut){
								onFinished(requestId, request, null, -109);
							}
						}
					}, 1000*10);
					return;
				}
				
				// The response map is keyed by command id, so the reply is looked up with the id
				// of the original request.
				int cmdId = ProtocolPackage.getCmdId(state.request);
				byte[] cmdRspBuf = response.mpRsp.get(cmdId);
				if(cmdRspBuf == null){
					onFinished(requestId, request, null,-107);
					return;
				}
				
				JceStruct cmdRspe = ProtocolPackage.decodeStruct(cmdRspBuf, state.responseType);
				if(cmdRspe == null){
					onFinished(requestId, request, null,-107);
					return;
				}
				
				onFinished(requestId, request, cmdRspe,0);
			}
		});
    }

    /**
     * The returned task sends one POST attempt on an executor thread and reports every result
     * through handleResponse, not through its return value.
     */
    private Callable<Integer> createRequestTask(final RequestState state, final int requestId,
                        final byte[] reqBuf) {
    	return new Callable<Integer>() {
			@Override
			public Integer call() {
				return requestData();
			}
			
			public Integer requestData(){
				Logger2.i("BaseEngine","[PostHttpRequest#requestData] thread:" +
							Thread.currentThread().getName());
				
				OutputStream os = null;
			    InputStream is = null;
			    try {
		        	URL serverUrl =  new URL(RequestIdGenerator.getInstance().getServerUrl());
			    	Logger2.i("BaseEngine", "[PostHttpRequest#requestData] serverUrl=" + 
		        			serverUrl);
			        state.connection = (HttpsURLConnection) serverUrl.openConnection();
			        Logger2.i("BaseEngine", "[PostHttpRequest#requestData]  pair.connection=" + 
		        			state.connection.getClass().getSimpleName());
			        // When a custom SSL context exists, it replaces the default socket factory and
			        // hostname checking is set to strict.
			        SSLContext sslCtx = SslContextFactory.getContext();
			        if(sslCtx != null){
			        	SSLSocketFactory sslFactory = sslCtx.getSocketFactory();
			        	state.connection.setSSLSocketFactory(sslFactory);
			        	state.connection.setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
			        }
			        state.connection.setRequestMethod("POST");
			        state.connection.setDoOutput(true);
			        state.connection.setDoInput(true);
			        state.connection.setUseCaches(false);
			        state.connection.addRequestProperty("User-Agent", "AssistantDownloader");
			        state.connection.addRequestProperty("Content-Type",
			        		"application/octet-stream");
			        
			        // Connect and read each time out after 30 s; a timeout lands in the
			        // SocketTimeoutException branch below.
			        state.connection.setConnectTimeout(30 * 1000);
			        state.connection.setReadTimeout(30 * 1000);
			        
			        //get the stream of the connection
			        os = state.connection.getOutputStream();
			        os.write(reqBuf);
			        os.flush();
			        
			        int resultCode = state.connection.getResponseCode();
			        byte[] responseData = null;
			        
			        if(resultCode == HttpURLConnection.HTTP_OK){
			        	//OK!Get the response
			        	is = state.connection.getInputStream();
			            if(is != null){
			            	responseData = IoUtils.readAll(is);
			            	// A body of 4 bytes or fewer is reported as -103 without parsing.
			            	if(responseData != null && responseData.length > 4){
			            		
			            		handleResponse(requestId, state.request, responseData, 0);
			            	}else{
			            		handleResponse(requestId, state.request, null, -103);
			            	}
			           }else{
			        	   handleResponse(requestId, state.request, null, -104);
			           }
			        	
			        }
			        else{
			        	/// error
			        	if(state.retryCount.get() > 0){
			        		// Non-200 replies use the retry budget; once it is spent, the HTTP
			        		// status itself becomes the result code.
			        		state.retryCount.decrementAndGet();
			        		retryRequest(state, requestId, reqBuf);
			        	}else{
			        		handleResponse(requestId, state.request, null, resultCode);
			        	}

			        }
			    } catch (MalformedURLException e){
			    	Logger2.e("BaseEngine", "[sendRequest#call] e:" + e.getMessage());
			    	
			    	handleResponse(requestId, state.request, null, -102);
			    	
			    }catch (ConnectException e){
			    	Logger2.e("BaseEngine", "[sendRequest#call] e:" + e.getMessage());
			    	
			    	// Example: retryCount starts at 3, so a request that keeps failing is tried at
			    	// most four times, and the fourth failure reports -100 here or -101 below.
			    	if(state.retryCount.get() > 0){
		        		state.retryCount.decrementAndGet();
		        		retryRequest(state, requestId, reqBuf);
		        	}else{
			    	
			    		handleResponse(requestId, state.request, null, -100);
			    	}
			    	
			     }catch (SocketTimeoutException e){
			    	 Logger2.e("BaseEngine", "[sendRequest#call] e:" + e.getMessage());
			    	 
			    	 if(state.retryCount.get() > 0){
			        		state.retryCount.decrementAndGet();
			        		retryRequest(state, requestId, reqBuf);
			        	}else{
			    	 
			    		handleResponse(requestId, state.request, null, -101);
			    	 }
			     }catch(Exception e){
			    	 // Other exceptions are not retried and end with -99.
			    	 Logger2.e("BaseEngine", "[sendRequest#call] e:" + e.getMessage());
			    	 handleResponse(requestId, state.request, null, -99);
			    	 
			     }finally{
			    	 // Both streams are closed and the connection disconnected on every path, then
			    	 // the field is cleared.
			    	 if (is != null) {
		                    try {
		                        is.close();
		                    } catch (Exception e) {
		                        e.printStackTrace();
		                    }
		                }
			    	try {
			                if (os != null) {
			                    os.close();
			                }
			            } catch (Exception e) {
		                    e.printStackTrace();
		                }
			    	if (state.connection != null){
	                    state.connection.disconnect();
	                    state.connection = null;
	                }
			     }
			    
				return successCode;
			}
		};
    }
    
    /**
     * Submits a new task with the same id and payload on a shallow copy of the state. The copy
     * shares retryCount, so decrements from every attempt count against one budget.
     * pendingRequests still holds the original state under this id, and the eventual response
     * removes it.
     */
    private void retryRequest(RequestState state, int requestId, byte[] reqBuf){
    	
    	synchronized (this) {
    		RequestState retryState = state.copy();
    		Object clazz = retryState.request == null? "null" : retryState.request.getClass();
    		Logger2.e("BaseEngine", new StringBuilder().append("retrying ")
    				.append(retryState.retryCount.get()).append(" ,reqId = ")
    				.append(requestId).append(", request = ")
    				.append(clazz).toString());

    		retryState.future = TaskExecutor.getInstance().submit(createRequestTask(retryState,
                            requestId, reqBuf));
		}
    }
    
    /**
     * Hook called after event 3 has resent held requests; it does nothing by default.
     */
    protected void onHoldReady(){
    	
    }

    /**
     * Receives the outcome: result 0 with a decoded response, or else a null response with an
     * error code, which is negative or an HTTP status.
     */
    protected abstract void onFinished(int requestId, JceStruct request, JceStruct response, int result);
    
    /**
     * Per-request data shared by dispatch, the request task and handleResponse.
     */
    static class RequestState {

        public JceStruct request;

        public long clientTimestamp;

        public int requestId;

        public HttpsURLConnection connection;

        public Future<Integer> future;
        
        public Class<? extends JceStruct> responseType;
        
        /**
         * Retry budget; copies share this same object, see copy.
         */
        public AtomicInteger retryCount = new AtomicInteger(3);
        
        public RequestState copy(){
        	RequestState retryState = new RequestState();
        	retryState.request = this.request;
            retryState.clientTimestamp = this.clientTimestamp;
            retryState.requestId = this.requestId;
            retryState.connection = this.connection;
            retryState.future = this.future;
            retryState.responseType = this.responseType;
            retryState.retryCount = this.retryCount;
            
            return retryState;
        }
        
    }
    
    /**
     * A request waiting for network or auth. resendHeldRequests does not read payload; it
     * re-encodes the request instead.
     */
    static class PendingRequest{
    	RequestState request;
    	byte[] payload;
    	Class<? extends JceStruct> responseType;
    }
    
    
    @Override
    public void onEvent(Message msg) {
        final int what = msg.what;

      // Event 3 resends held requests and then calls onHoldReady.
      if(what == 3){
    	  resendHeldRequests();
    	  onHoldReady();
      }
    }
    
    /**
     * Does nothing until auth has succeeded. The queue is copied and cleared under the lock, then
     * dispatched outside it. A request that still cannot go is re-queued by dispatch with a fresh
     * timer rather than looping here.
     */
    private void resendHeldRequests(){
        if(AuthManager.getInstance().isInitSucceed()){
        	List<PendingRequest> holdTaskList;
        	synchronized(queueLock){
        		holdTaskList = new ArrayList<PendingRequest>(holdQueue);
        		holdQueue.clear();
        	}
        	
        	for(PendingRequest pendingRequest : holdTaskList){
        		
        		byte[] req = ProtocolPackage.encodeToBytes(pendingRequest.request.request,
        				pendingRequest.request.clientTimestamp);
        		dispatch(pendingRequest.request, req, pendingRequest.responseType);
        	}
        }
    }

    /**
     * Guarded by queueLock, not by the engine's own monitor.
     */
    private LinkedList<PendingRequest> holdQueue = new LinkedList<BaseEngine.PendingRequest>();
    private final Object queueLock = new Object();
}
