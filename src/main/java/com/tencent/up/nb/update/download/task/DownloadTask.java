/*
 * Downloads one file over HTTP into a temporary file, resuming from the byte count already stored
 * in the shared DownloadInfo. In each pass, exec opens a connection, through a carrier proxy on
 * wap networks, and adds the caller's headers and a Range header. handleResponseCode then either
 * follows a redirect by changing the request URL or streams the body through
 * onReceivedResponseData into a DownloadFileManager. The loop repeats while bytes are still
 * missing or a retryable error occurs, and it stops early once cancel sets mStopTask from another
 * thread. Failures are recorded as numeric codes in mDownloadInfo, and the final status is set
 * only if the task was not cancelled.
 */
package com.tencent.up.nb.update.download.task;

import android.text.TextUtils;

import com.tencent.up.nb.common.TLog;
import com.tencent.up.nb.update.download.DownloadHelper;
import com.tencent.up.nb.update.download.data.DownloadInfo;
import com.tencent.up.nb.update.download.storage.DownloadFileManager;
import com.tencent.up.nb.update.download.util.ByteRange;
import com.tencent.up.nb.update.download.util.DownloadSetting;
import com.tencent.up.nb.update.download.util.GlobalUtil;
import com.tencent.up.nb.update.download.util.HttpClientUtil;
import com.tencent.up.nb.update.download.util.StopRequestException;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class DownloadTask {
	public static final String TAG = "_DownloadTask";
	/**
	 * Volatile because cancel sets it from another thread while exec reads it before each attempt
	 * and after each buffer read.
	 */
	protected volatile boolean mStopTask = false;
	protected DownloadInfo mDownloadInfo;
	/**
	 * One buffer per task, reused for every read, so two exec calls running at once on the same
	 * task would share it.
	 */
	protected final byte[] mRecvBuf = new byte[4096];
	protected final int mTaskId;
	
	/**
	 * Per-attempt state: each is opened during one pass and closed and nulled in exec's finally
	 * block, so no pass inherits the previous connection or file.
	 */
	HttpURLConnection mHttpConnection = null;
	InputStream mInputStream = null;
	DownloadFileManager mSaveFile;
	
	public DownloadTask(DownloadInfo downloadInfo) {
		mDownloadInfo = null;
		// The id is fixed at construction and never changes afterwards.
		mTaskId = GlobalUtil.getMemUUID();
		mDownloadInfo = downloadInfo;
	}
	
	public int getTaskId() {
		return mTaskId;
	}
	
	public void cancel() {
		TLog.d(TAG, "url: " + mDownloadInfo.mURL);
		mStopTask = true;
	}
	
	public void PauseAndNotify() {
		if (mDownloadInfo != null) {
			TLog.d(TAG, "PauseAndNotify url: " + mDownloadInfo.mURL);
			mDownloadInfo.pauseDownload();
		}
	}
	
	/**
	 * Clears the stop flag and the last error code so the same task can run exec again after a
	 * cancel or failure.
	 */
	public void resetStopTaskFlag() {
		mStopTask = false;
		if (mDownloadInfo != null) {
			mDownloadInfo.mDownloadFailedErrCode = 0;
		}
	}
	
	public String getDownloadURI() {
		return mDownloadInfo.mURL;
	}
	
	public int getPriority() {
		return mDownloadInfo.mPriority;
	}
	
	public void exec(String dir) {
		TLog.d(TAG, "DownloadTask exec mStopTask: " + mStopTask);
		mDownloadInfo.mTaskIsRunning = true;
		
		mDownloadInfo.updateStatus(2);
		// Stamped only on the first run, so a resumed task keeps its original start time.
		if (0L == mDownloadInfo.mStartTime) {
			mDownloadInfo.mStartTime = System.currentTimeMillis();
		}
		
		Throwable throwable = null;
		
		// Starts true only to enter the loop. Each pass clears it and sets it again only when
		// bytes are still missing after a good response, or after a retryable connect, timeout or
		// range failure.
		boolean needRetry = true;
		while (needRetry && !mStopTask) {
			needRetry = false;
			
			try {
				TLog.d(TAG, "DownloadTask exec try begin...... url = " + mDownloadInfo.mRequestURL);
				
				URL url = new URL(mDownloadInfo.mRequestURL);
				
				String netStatus = GlobalUtil.getNetStatus();
				
				// wap networks go through the carrier's HTTP proxy
				if (!TextUtils.isEmpty(netStatus)) {
					if (netStatus.equalsIgnoreCase("cmwap")
							|| netStatus.equalsIgnoreCase("3gwap")
							|| netStatus.equalsIgnoreCase("uniwap")) {
						mHttpConnection = (HttpURLConnection) url.openConnection(new Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(HttpClientUtil.mProxyHost, HttpClientUtil.mProxyPort)));
					}else if (netStatus.equalsIgnoreCase("ctwap")) {
						mHttpConnection = (HttpURLConnection) url.openConnection(new Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(HttpClientUtil.mCTProxyHost, HttpClientUtil.mProxyPort)));
					}
				}
				
				// No wap proxy was chosen (empty status or any other network type), so connect
				// directly.
				if (mHttpConnection == null) {
					mHttpConnection = (HttpURLConnection) url.openConnection();
				}
				
				mHttpConnection.setDoInput(true);
				mHttpConnection.setConnectTimeout(30000);
				mHttpConnection.setReadTimeout(30000);
				// Redirects are not followed automatically, so handleResponseCode sees 301, 302
				// and 303 itself, counts them and records the chain in mJumpURL.
				mHttpConnection.setInstanceFollowRedirects(false);
				
				setExtraHeaderParam(mHttpConnection, mDownloadInfo.mHeaderParams);
				// The range is built from mReceivedBytes, so every pass resumes where the previous
				// one stopped.
				setRangeHeader(mHttpConnection);
				
				TLog.d(TAG, "start httpGet " + Thread.currentThread().getName());
		        
		        mInputStream = mHttpConnection.getInputStream();
		        
		        handleResponseCode(mHttpConnection);
		        
		        // A complete response leaves every byte received and ends the loop. A capped
		        // chunk, or a redirect that only replaced mRequestURL, leaves bytes missing, so
		        // the loop runs again with the next range or the new URL.
		        if (mDownloadInfo.hasReceivedAllDataBytes()) {
		        	needRetry = false;
		        }
		        else {
		        	needRetry = true;
		        }
		        
			} catch (ConnectException e) {
				e.printStackTrace();
				// Refused connections are retried after a 5 second pause while hasRetryChance
				// allows, and each retry is counted in mRetryCnt. An interrupt during the pause
				// ends the loop with 600, and running out of chances records 601.
				if (mDownloadInfo.hasRetryChance()) {
					mDownloadInfo.mRetryCnt++;
					try {
						needRetry = true;
						Thread.sleep(5000L);
					} catch (InterruptedException e1) {
						needRetry = false;
						throwable = e1;
						mDownloadInfo.mDownloadFailedErrCode = 600;
					}
				}
				else {
					mDownloadInfo.mDownloadFailedErrCode = 601;
					throwable = e;
				}
			}
			catch (SocketTimeoutException e) {
				e.printStackTrace();
				// Same retry policy as for refused connections, but with 602 once no chance
				// remains.
				if (mDownloadInfo.hasRetryChance()) {
					mDownloadInfo.mRetryCnt++;
					try {
						needRetry = true;
						Thread.sleep(5000L);
					} catch (InterruptedException e1) {
						needRetry = false;
						throwable = e;
						mDownloadInfo.mDownloadFailedErrCode = 600;
					}
				}
				else {
					mDownloadInfo.mDownloadFailedErrCode = 602;
					throwable = e;
				}
			}
			catch (UnknownHostException e) {
				// Not retried: needRetry stays false, so the loop ends with 603.
				e.printStackTrace();
				throwable=e;
				mDownloadInfo.mDownloadFailedErrCode = 603;
				
			}
			catch (InterruptedException e) {
				e.printStackTrace();
				throwable=e;
				mDownloadInfo.mDownloadFailedErrCode = 600;
			}
			catch (IOException e) {
				e.printStackTrace();
				throwable=e;
				mDownloadInfo.mDownloadFailedErrCode = 606;
			}
			catch (StopRequestException e) {
				e.printStackTrace();
				throwable=e;
				mDownloadInfo.mDownloadFailedErrCode = e.mFinalErrCode;
				
				// byte range mismatch: drop the partial file and start over
				if (704 == e.mFinalErrCode) {
					// Only a 704 failure can loop again from here; any other StopRequestException
					// ends the loop with its own code. Zeroing the total makes the next response
					// supply the size again.
					mDownloadInfo.setTotalSize(0L);
					new DownloadFileManager(mDownloadInfo.mTempFileName, mDownloadInfo.mFileName).deleteTempFile();
					
					if (mDownloadInfo.hasRetryChance()) {
						mDownloadInfo.mRetryCnt++;
						needRetry = true;
					}
				}
			}
			catch (Throwable e) {
				e.printStackTrace();
				throwable = e;
				mDownloadInfo.mDownloadFailedErrCode = 604;
			}
			finally {
				// Runs after every pass, whether it succeeded or failed; the null checks avoid
				// closing twice when onReceivedResponseData already closed the file.
				if (mHttpConnection != null) {
					mHttpConnection.disconnect();
					mHttpConnection = null;
				}
				
				if (mSaveFile != null) {
					mSaveFile.close();
					mSaveFile = null;
				}
			}
		}
		
		// A cancelled task keeps its current status. Otherwise, whether all bytes arrived alone
		// chooses status 4 or 5, whatever error code was recorded.
		if (!mStopTask) {
			if (mDownloadInfo.hasReceivedAllDataBytes()) {
				mDownloadInfo.updateStatus(4);
			}
			else {
				mDownloadInfo.updateStatus(5);
				onDownloadError(throwable);
			}
		}
		TLog.d(TAG, "download finished, finalstatus: " + mDownloadInfo.mStatus + " errCode: " + mDownloadInfo.mDownloadFailedErrCode);
		
		// Cleared only after the final status has been written.
		mDownloadInfo.mTaskIsRunning = false;
	}

	/**
	 * 发生下载错误时，调用onDownloadError
	 */
	private void onDownloadError(Throwable throwable){
		if (null!=throwable) {
			throwable.printStackTrace();
		}

	}
	
	/**
	 * 200 and 206 stream the body to the file. 301, 302 and 303 switch mRequestURL without reading
	 * the body. Every other code throws StopRequestException carrying the HTTP code itself as the
	 * error code.
	 */
	private void handleResponseCode(HttpURLConnection httpResponse) throws Throwable {
        int httpResponseCode = httpResponse.getResponseCode();
        
        TLog.d(TAG, "httpResponseCode = " + httpResponseCode + " " + Thread.currentThread().getName());
        
        switch (httpResponseCode) {
		case HttpURLConnection.HTTP_OK: 
			// A 200 renames the file only when the response has a content type; a 206 renames on
			// the placeholder content type alone.
			if ((httpResponse.getContentType() != null) 
					&& (mDownloadInfo.mContentType.equals("resource/tm.android.unknown"))) { 
				
				String renameAPKFileName = DownloadHelper.renameAPKFileName(mDownloadInfo.mFileName);
				mDownloadInfo.mFileName = renameAPKFileName;
			}
			// a whole file (the server ignored Range) starts over at offset 0
			mDownloadInfo.setTotalSize(0L);
			// With the total forced to zero, onReceivedResponseData takes its first branch and
			// sets the total from Content-Length.
			onReceivedResponseData(httpResponse);
			break; 
		case HttpURLConnection.HTTP_PARTIAL:
			
			if (mDownloadInfo.mContentType.equals("resource/tm.android.unknown")) {
				String renameAPKFileName = DownloadHelper.renameAPKFileName(mDownloadInfo.mFileName);
				mDownloadInfo.mFileName = renameAPKFileName;
			}
			
			onReceivedResponseData(httpResponse);
			break;
		case HttpURLConnection.HTTP_INTERNAL_ERROR:
			throw new StopRequestException(httpResponseCode, "HTTP response code error, code = " + httpResponseCode);
		case HttpURLConnection.HTTP_UNAVAILABLE:
			throw new StopRequestException(httpResponseCode, "HTTP response code error, code = " + httpResponseCode);
		case HttpURLConnection.HTTP_MOVED_PERM: 
        case HttpURLConnection.HTTP_MOVED_TEMP: 
        case HttpURLConnection.HTTP_SEE_OTHER: 
        	// Once more than five redirects have been counted, the next one fails with 709 instead
        	// of being followed.
        	if (mDownloadInfo.mRedirectCnt > 5) {
				throw new StopRequestException(709, "Redirect cnt many times.");
			}
        	
        	String location = httpResponse.getHeaderField("location");
        	
        	if (location == null) {
        		throw new StopRequestException(702, "location header is null. httpResponseCode = " + httpResponseCode);
			}
        	else {
				if (DownloadHelper.isValidURL(location)) {
					// The corrected location becomes the URL for the next pass of exec's loop.
					mDownloadInfo.mRequestURL = DownloadHelper.correctURL(location);
					
					if (TextUtils.isEmpty(mDownloadInfo.mJumpURL)) {
						mDownloadInfo.mJumpURL = mDownloadInfo.mRequestURL;
					}
					else {
						// Each hop is appended with a separator, so after two redirects the value
						// reads "first|second".
						mDownloadInfo.mJumpURL += "|" + mDownloadInfo.mRequestURL;
					}
					
					++mDownloadInfo.mRedirectCnt;
				}
				else {
					throw new StopRequestException(700, "Jump url is not valid. httpResponseCode = " + httpResponseCode + " url: " + location);
				}
			}
        	break;
		default:
			throw new StopRequestException(httpResponseCode, "HTTP response code error, code = " + httpResponseCode);
		}
	}
	
	/**
	 * Learns or verifies the total size, then writes the body into the temp file at offset
	 * mReceivedBytes, advancing that count after each buffer is stored.
	 */
	private void onReceivedResponseData(HttpURLConnection httpResponse) throws Throwable {
		if (httpResponse == null) { 
			return;
		}
		
		// A zero total means the size is not yet known, so no range check is possible and the size
		// is taken from this response.
		if (mDownloadInfo.mTotalBytes == 0) {
			
			if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK){ //200

				mDownloadInfo.setTotalSize(httpResponse.getContentLength());

				TLog.d(TAG, "HTTPCode 200, totalBytes:"+mDownloadInfo.mTotalBytes);

			}else if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_PARTIAL){ //206

				String rangeStr = httpResponse.getHeaderField("content-range");
				mDownloadInfo.setTotalSize(ByteRange.getTotalSize(rangeStr));

				TLog.d(TAG, "HTTPCode 206, totalBytes:"+mDownloadInfo.mTotalBytes);

			}else{
				TLog.d(TAG, "statusCode="+ httpResponse.getResponseCode() +" onReceivedResponseData error.");
			}

			TLog.d(TAG, "first start downloadinfoTotalSize = "+ mDownloadInfo.mTotalBytes);
		}
		else{
			
			// For a resumed 206, the returned range must start exactly at mReceivedBytes and
			// report the same total; a 200 skips these checks.
			if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
				try {
					String contentRange = httpResponse.getHeaderField("content-range");
					ByteRange byteRange = ByteRange.parseContentRange(contentRange);
					long totalSize = ByteRange.getTotalSize(contentRange);

					TLog.d(TAG, "totalSize = "+totalSize+"  downloadinfoTotalSize = "+mDownloadInfo.mTotalBytes);

					if (byteRange.getStart() != mDownloadInfo.mReceivedBytes) {
						throw new StopRequestException(706, "The received size is not equal with ByteRange.");
					}
					else if (totalSize != mDownloadInfo.mTotalBytes) {
						throw new StopRequestException(705, "The total size is not equal with ByteRange.");
					}
					else {
						TLog.d(TAG, "response ByteRange: " + contentRange);
					}
				}
				catch (Throwable e) {
					// Every failure in this block, including the 706 and 705 thrown above and any
					// header-parsing error, leaves as 704. exec handles 704 by deleting the temp
					// file and retrying.
					throw new StopRequestException(704, e);
				}
				finally {
					if (mSaveFile != null) {
						mSaveFile.close();
						mSaveFile = null;
					}
				}
			}
		}
		
		if (mSaveFile == null) {
			mSaveFile = new DownloadFileManager(mDownloadInfo.mTempFileName, mDownloadInfo.mFileName);
		}
				
		try {
			InputStream inputStream = httpResponse.getInputStream();
			int readedLen = 0;
			
			TLog.d(TAG, "start write file, fileName: " + mDownloadInfo.mFileName);
			
			// Reads until the stream returns -1 at its end; a read of 0 also ends the loop.
			while ((readedLen = inputStream.read(mRecvBuf)) > 0) {
				boolean isTheEndData = false;
				
				// Checked after every read, so a cancel takes effect within one buffer and keeps
				// the bytes already written.
				if (mStopTask) {
					inputStream.close();
					break;
				}
				
				// Example: total 10000 and received 8192. A read of 1808 exactly reaches the total
				// and marks the end data, while a read of 4096 would give 12288 and throw 703
				// before anything is written.
				if ((mDownloadInfo.mReceivedBytes + readedLen) > mDownloadInfo.mTotalBytes) { 
					TLog.d(TAG, "write file size too long.\r\n" + "readedLen: " + readedLen + "\r\n" 
										+ "receivedSize: " + mDownloadInfo.mReceivedBytes + "\r\n" 
										+ "totalSize: " + mDownloadInfo.mTotalBytes + "\r\n" 
										+ "isTheEndData: " + isTheEndData);
					
					throw new StopRequestException(703, "write file size too long.");
				}
				
				if ((mDownloadInfo.mReceivedBytes + readedLen) == mDownloadInfo.mTotalBytes) {
					isTheEndData = true;
				}
				
				// The count advances only after a successful write, so mReceivedBytes matches what
				// is on disk.
				if (mSaveFile.write(mRecvBuf, 0, readedLen, mDownloadInfo.mReceivedBytes, isTheEndData)) {
					mDownloadInfo.updateReceivedSize(readedLen);
				}
				else
				{
					// A failed write is diagnosed in order: too little free space for the whole
					// total gives 710, writable storage that still failed gives 703, and otherwise
					// missing storage gives 711.
					if(!DownloadHelper.isSpaceEnough(DownloadFileManager.getNBSavePathRootDir(), mDownloadInfo.mTotalBytes))
					{
						String errStr = "write file failed, no enough space! fileName: " + mDownloadInfo.mFileName + " receivedSize: " + mDownloadInfo.mReceivedBytes +
								" readedSize: " + readedLen + " totalSize: " + mDownloadInfo.mTotalBytes;
						TLog.d(TAG, errStr);
						throw new StopRequestException(710, errStr);
					}
					else if(DownloadFileManager.isSDCardExistAndCanWrite())
					{
						String errStr = "write file failed, fileName: " + mDownloadInfo.mFileName + " receivedSize: " + mDownloadInfo.mReceivedBytes + 
								" readedSize: " + readedLen + " totalSize: " + mDownloadInfo.mTotalBytes;
						TLog.d(TAG, errStr);
						throw new StopRequestException(703, errStr);
					}
					else
					{
						String errStr = "write file failed, no sdCard! fileName: " + mDownloadInfo.mFileName + " receivedSize: " + mDownloadInfo.mReceivedBytes + 
								" readedSize: " + readedLen + " totalSize: " + mDownloadInfo.mTotalBytes;
						TLog.d(TAG, errStr);
						throw new StopRequestException(711, errStr);
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
			// A socket error while reading the body becomes a StopRequestException with code 605.
			throw new StopRequestException(605, e);
		}
		finally {
			if (mSaveFile != null) {
				mSaveFile.close();
				mSaveFile = null;
			}
		}
		
	}
	
	private void setRangeHeader(HttpURLConnection httpGet) throws StopRequestException {
		String netType = DownloadHelper.getNetStatus();
		mDownloadInfo.mNetType = netType;
		
		// Wap networks always get a capped chunk, and "net" networks only once a retry has
		// happened. Any other type, including an empty one, asks for the rest of the file.
		if (!TextUtils.isEmpty(netType) && (netType.contains("wap") || (netType.contains("net") && mDownloadInfo.mRetryCnt > 0))) { 
			try {
				int splitSizeInBytes = (DownloadSetting.getSplitSizeInBytes(netType));
				
				long startBytesPos = mDownloadInfo.mReceivedBytes; 
				long endBytesPos = 0; 
				
				if (mDownloadInfo.mTotalBytes > 0) {
					// Example: a split size of 100000 with 250000 received gives 349999, which a
					// total of 300000 clamps to 299999, so the header is "bytes=250000-299999".
					endBytesPos = startBytesPos + splitSizeInBytes - 1;
					if (endBytesPos >= mDownloadInfo.mTotalBytes) {
						endBytesPos = mDownloadInfo.mTotalBytes - 1;
					}
				}
				else {
					// With no known total and nothing received, a split size of 100000 gives
					// "bytes=0-99999".
					endBytesPos = (splitSizeInBytes - 1);
				}
				
				String rangeHeader = "bytes=" + startBytesPos + "-" + endBytesPos;

				httpGet.addRequestProperty("range", rangeHeader);
				TLog.d(TAG, "set range header: " + rangeHeader);
			} catch (UnsupportedOperationException e) { 
				e.printStackTrace();
			} 
		}
		else { 
			// An open-ended range, for example "bytes=0-" for a fresh download or "bytes=5000-"
			// after 5000 bytes.
			String rangeHeader = "bytes=" + mDownloadInfo.mReceivedBytes + "-";

			httpGet.addRequestProperty("range", rangeHeader);
			TLog.d(TAG, "set range header: " + rangeHeader);
		}
	}
	
	private void setExtraHeaderParam(HttpURLConnection httpGet, Map<String, String> headerParams) { 
		// Nothing is added for a null connection or a null or empty map. Otherwise every entry is
		// added before exec adds the Range header.
		if ((httpGet == null) || (headerParams == null) || (headerParams.size() <= 0)) {
			return;
		}
		
		Iterator<Entry<String, String>> iterator = headerParams.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, String> entry = iterator.next();
			
			httpGet.addRequestProperty(entry.getKey(), entry.getValue());
		}
	}
}
