/*
 * Runs one file download end to end. run() resets per-run state, tries to resume from a data file
 * and a config file, starts worker connections, then blocks on the notifier's event queue and
 * hands each event to the dispatcher and the registered callbacks until a pause, failure, success
 * or delete event ends the run. Workers report through the inner ConnectionManager: acceptResponse
 * fixes the content length and opens the files, writeBlock queues received bytes in a SaveBuffer,
 * and workerEnded fails the task once every worker is done and the file is not full. save() drains
 * that buffer into the file at each block's segment offset and saves the segment config. When the
 * file is full it is truncated, renamed, its config deleted and sampled blocks verified.
 */
package com.tencent.sdk.download.engine;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.sdk.base.env.FeatureConfig;
import com.tencent.sdk.base.env.NetworkState;
import com.tencent.sdk.base.env.Requester;
import com.tencent.sdk.base.util.CheckUtil;
import com.tencent.sdk.base.util.Md5Util;
import com.tencent.sdk.base.util.OpResult;
import com.tencent.sdk.download.DownloadListener;
import com.tencent.downloader.engine.Priority;
import com.tencent.downloader.task.DownloaderTask;
import com.tencent.sdk.download.ResultCallback;
import com.tencent.sdk.download.Task;
import com.tencent.sdk.download.TaskStatus2;
import com.tencent.sdk.download.common.FileNames;
import com.tencent.sdk.download.common.FileUtil;
import com.tencent.sdk.download.common.TaskInfo;
import com.tencent.sdk.download.dispatch.TaskDispatcher;
import com.tencent.net.dns.DnsManager;
import com.tencent.net.dns.DnsTarget;
import com.tencent.download.save.SaveBuffer;
import com.tencent.download.save.Saveable;
import com.tencent.net.stats.StatsBuffer;
import com.tencent.sdk.download.engine.worker.DownloadWorker;
import com.tencent.download.task.TaskController;
import com.tencent.download.task.TaskSegment;
import com.tencent.sdk.download.executor.ListenerRegistry;
import com.tencent.downloader.engine.DownloadRequest;
import com.tencent.sdk.download.task.TaskHost;
import com.tencent.sdk.download.probe.TaskReport;
import com.tencent.net.core.probe.FileBlock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 下载任务对象：包含每个下载任务的具体信息
 */
public final class DownloadTask implements TaskInfo, Task, TaskHost, Saveable, Comparable, Runnable, DownloaderTask{
	
	/*********************************** 可供下载调用的配置信息 ************************************/
	
	public Map<String,String> headers = new HashMap<String, String>();
	/**
	 * Read by compareTo: a task whose priority has a larger ordinal sorts before one with a
	 * smaller ordinal.
	 */
	public volatile Priority priority = Priority.NORMAL;
	/**
	 * Expected size given from outside; a non-positive value means none. When positive, it stands
	 * in for a non-positive length in updateLength, getTotalSize returns it before the detected
	 * length, and a response of a different length fails with -10.
	 */
	public long knownSize = -1;
	
	/**
	 * 和文件相关
	 */
    public String mimeType = "", contentDisposition = "", dir = "", name = "", savedName = "";
    
	/** 目标文件和配置文件 */
	private File configFile, targetFile;
	/**
	 * Last string passed to writeConfigString; readConfig returns it instead of reading
	 * configAccess whenever it is non-empty.
	 */
	private String cachedConfig = "";
	
	/**
	 * 文件状态信息：错误码、错误信息
	 */
	public volatile int errorCode;
	public String errorMessage = "";
	public volatile int failCount;
    /**
     * Set from the locked argument of markStopped; when true, errorCode and errorMessage keep
     * their earlier values.
     */
    public boolean errorLocked;
	
	/**
	 * 任务状态信息：动态状态、回调
	 */
	public TaskNotifier notifier = new TaskNotifier(this);
	
	/** 下载基本信息 **/
	public DnsManager dnsManager;
	public String tag = "";
	/**
	 * When true, data is written to FileNames.tempName(savedName) until renameTempFile moves it to
	 * savedName; when false, it is written straight to savedName.
	 */
	private boolean useTempFile = true;
	public volatile int retryCount;
	/**
	 * Tie-breaker in compareTo: among equal priorities the smaller sequence sorts first.
	 */
	public long sequence = -1;
	public long startTime = -1, startElapsed = -1, lastProgressTime = -1;
	public String etag = "";
	public String contentMd5 = "";
	public String cookie = "";
	public String extraInfo;
	public String fileHash;
	private String referer = "";
	private String sessionTag = "";
	private int redirectCount, hijackCount, hijackSize;
	public DownloadListener category = DownloadListener.Cate_DefaultMass;
	/** 下载任务附带bean对象 */
	private Object attachment;
	/** 断点续传 */
	private boolean resumeOk;
	private boolean fileReady = true; 
	/** 回调过程中发现下载过程被主动终止 */
	private volatile boolean stopped;
	/** 是否在结束时删除文件 */
	public boolean deleteOnFail;
	public int errorStage;
	public String channelId;
	boolean verifyMd5;
	/**
	 * Cancelled by acceptResponse when its network check pauses the task.
	 */
	Requester stopper;
	
	/** 文件和数据集合 **/
	private AtomicInteger waitCount = new AtomicInteger(0);
	/**
	 * Set by writeBlock when TaskDispatcher reports more than 4 MiB buffered.
	 */
	public volatile boolean bufferFull;
	/**
	 * Monitor on which writeBlock parks a worker for up to 2 seconds while the buffer is too
	 * large; notifyWaiters wakes every parked worker at once.
	 */
	private Object pauseLock = new Object();
	/**
	 * True while a writer waits on pauseLock; downloadLoop wakes waiters early once this is set
	 * and the dispatcher buffer has dropped below 2 MiB.
	 */
	private volatile boolean flushPending;
	/**
	 * Insertion-ordered step durations in milliseconds that prepareFiles records under the keys
	 * point0 to point4.
	 */
	public volatile HashMap<String, Long> timings = new LinkedHashMap<String, Long>();
	/**
	 * Set only when a task with a direct name resumes from a config whose total length is
	 * positive.
	 */
	public boolean resumed;
	/**
	 * Diagnostic text set when tryResume finds files but cannot use them.
	 */
	public String resumeReason = "";
	/**
	 * Opened by openFiles or prepareFiles and set to null by closeFiles; downloadLoop writes
	 * through targetAccess and writeConfigString through configAccess.
	 */
	private RandomAccessFile configAccess, targetAccess;
	public String fileMd5;
	public int lastCostMs;
	
	/**
	 * 发起请求的基本信息
	 */
	public int responseCode = -1;
	
	/**
	 * Bytes accepted by writeBlock; seeded from the config's savedBytes on resume and written back
	 * by saveConfig.
	 */
	public AtomicLong downloadedBytes = new AtomicLong(0);
	/**
	 * Bytes accepted during the current run only; reset at both the start and the end of run().
	 */
	public AtomicLong bytesWritten = new AtomicLong(0);
	
	/**
	 * detectLength is the content length agreed with the server. It is -1 until acceptResponse
	 * applies a response, and again after updateLength sees a different length. receivedLength is
	 * the flushed size shown to callers.
	 */
	public volatile long detectLength = -1, receivedLength = 0, dataSize = 0;
    /**
     * Cleared by applyResponse when the server does not honour ranges; the task then restarts from
     * an empty config, and nextSegment hands out no further segments.
     */
    public volatile boolean rangeSupported = true;
    
    /** 加载到内存用以回写的数据集 */
	public SaveBuffer buffer;
    
	/** 文件下载动态计算数据 **/
	public boolean checkNetwork;
    /**
     * Set by acceptResponse whenever its network check finds a connection, whether or not the task
     * was actually paused.
     */
    public boolean pausedByNetwork;
	public StatsBuffer receiveLog; //记录数据流入情况
	private ProgressTracker progressTracker;
	
	/**
	 * 任务进度相关数据集
	 */
	public ConnectionManager connections = new ConnectionManager();
	/**
	 * Index of the DNS target whose response set the length; updateLength copies it into the
	 * report when the length changes.
	 */
	public int targetIndex = -1;
	public long lastActivity;
	/**
	 * elapsedRealtime of the last progress flush in downloadLoop; run() sets it to 0, so the first
	 * save with data flushes at once.
	 */
	private long lastFlushTime;
	
	/**
	 * When true, workers may fetch separate ranges, extra connections may be spawned and the
	 * backup counts in workerEnded. When false, finishing the file also skips the fsync after each
	 * flush that downloadLoop does otherwise.
	 */
	public boolean useRangeSplit = true;
	
	// 多线程相关
	private boolean multiThread = FeatureConfig.getInt("down_use_multi_thread", 0, 1, 1) == 1;
	/**
	 * Sub-tasks shared with every worker through prepare; the loops here iterate it while holding
	 * the list's own lock, as a synchronizedList requires.
	 */
	public List<com.tencent.sdk.download.probe.DownloadTask> subTasks = Collections.synchronizedList(new ArrayList<com.tencent.sdk.download.probe.DownloadTask>());
	/**
	 * Filled by workers through prepare and keyed by DNS target; cleared at run start and by
	 * clearSections.
	 */
	private Map<DnsTarget, com.tencent.sdk.download.probe.DownloadTask> targetTasks = new ConcurrentHashMap<DnsTarget, com.tencent.sdk.download.probe.DownloadTask>();
	//记录线程反馈的分片范围
	private Map<DnsTarget, List<String>> pendingRanges = new ConcurrentHashMap<DnsTarget, List<String>>();
	//detectLength=-1时，用这个长度代替
	private volatile long pendingKnownSize = -1;
	/**
	 * Counters handed to every worker's prepare; run() resets both to 0.
	 */
	private AtomicInteger finishOrder = new AtomicInteger(0);
	private AtomicInteger mismatches = new AtomicInteger(0);
	private final int hijackUsePerIfLess = FeatureConfig.getInt("down_hijack_use_per_if_less", 0, 1024 * 1024 * 1024, 20 * 1024 * 1024);
	private final int hijackMaxBackLength = FeatureConfig.getInt("down_hijack_max_back_length", 0, 1024 * 1024 * 1024, 10 * 1024 * 1024);
	private final int hijackMaxBackPercent = FeatureConfig.getInt("down_hijack_max_back_percent", 0, 100, 50);
	/**
	 * Segment and progress record for the file. saveConfig serializes it into the config file, and
	 * it is replaced with an empty DownloadRequest when resume fails, when the length changes, or
	 * when a saved total no longer matches.
	 */
	public DownloadRequest config;
	/**
	 * Held while downloadLoop polls a block and looks up its segment, and while updateLength swaps
	 * config, so those two steps do not interleave.
	 */
	private Object rangeLock = new Object();
	
	// 初始化stat
	public TaskReport report = new TaskReport();
	/**
	 * Downloaded size recorded when allocateSegment or allocateTarget finds it above the split
	 * threshold; reset to 0 at run start.
	 */
	public long lastTotal = 0;
	private volatile int threadSeq = 0;
	
	// 连接开始的时间戳
	private long segmentStartTime = 0;
	/**
	 * Outcome code written by verifyFile; stays -1 until that runs.
	 */
	public int verifyResult = -1;
		
	// 创建DownloadTask设置初始化参数
	public DownloadTask(DnsManager manager, String dir, String name, ResultCallback notifier, String tag) {
		this.dnsManager = manager;
		this.dir = dir;
		this.name = name;		
		TaskNotifier mNotifier = this.notifier;
		// The callback is added to both the listeners and the callbacks lists, each under its own
		// lock and only if not already present; any failure is swallowed.
		if (notifier != null) {
			try {
				synchronized (mNotifier.listeners) {
					if (!mNotifier.listeners.contains(notifier)) {
						mNotifier.listeners.add(notifier);
					}
				}
				synchronized (mNotifier.callbacks) {
					if (!mNotifier.callbacks.contains(notifier)) {
						mNotifier.callbacks.add(notifier);
					}
				}
			} catch (Throwable t) {
			}
		}
		
		this.knownSize = -1;
		// A null or empty tag is stored as the empty string.
		this.tag = TextUtils.isEmpty(tag) ? "" : tag;
		// Needs dnsManager assigned above, because the id hashes the default target URL together
		// with device and app identifiers and the current time.
		this.fileHash = generateUniqueId();
	}

    /**
     * Leaves dnsManager and fileHash unset, so methods that read dnsManager, such as getSourceUrl,
     * need it assigned before they run.
     */
    public DownloadTask(String dir, String name) {
        this.dir = dir;
        this.name = name;
    }
    
    /**
     * RandomAccessFile whose finalizer swallows anything thrown by the inherited finalize.
     */
    static final class SafeRandomAccessFile extends RandomAccessFile{

		public SafeRandomAccessFile(File file, String mode) throws FileNotFoundException {
			super(file, mode);
		}
		
		@Override
		protected final void finalize() throws Throwable {
	        try {
	            super.finalize();
	        } catch(Throwable e){
	        }
	    }
    }
    
    /**
     * Decides whether saved files can resume this task. It returns false only when the files exist
     * but cannot be opened; every other outcome returns true, and resumeOk tells acceptResponse
     * whether prepareFiles can be skipped.
     */
    private boolean tryResume(){
    	try{
			// A failure to create the directory is only logged; the later file opens report the
			// actual error.
			File f = new File(dir);
			f.mkdirs();
		}catch(Throwable t){
			t.printStackTrace();
		}
    	// Cleared first so targetFile stays null when neither check applies; the short-circuit in
    	// the existence test below relies on this.
    	targetFile = configFile = null;
    	boolean resumeCheck = false, configCheck = false;
		if(config != null){
			// An attached config resumes only when it has saved bytes and savedName is known. With
			// no config, only a name that FileNames.isDirectName accepts lets the files be found
			// by name, as tempName(name) and configName(name).
			if(config.getDownloadedSize() > 0 && !TextUtils.isEmpty(savedName)){
				resumeCheck = true;
				targetFile = useTempFile ? new File(dir, FileNames.tempName(savedName)) : new File(dir, savedName);
				configFile = new File(dir, FileNames.configName(savedName));
			}
		}else if(FileNames.isDirectName(name)){
			configCheck = true;
			targetFile = useTempFile ? new File(dir, FileNames.tempName(name)) : new File(dir, name);
			configFile = new File(dir, FileNames.configName(name));
		}
		// 磁盘文件检测
		boolean canResume;
		if((resumeCheck || configCheck) && targetFile.exists()){
			if(!openFiles())
				return false;
			
			// 读取配置内容
			String cfg = readConfig();
			// Parsed before validity is checked; if resume is rejected, the reset below replaces
			// it with an empty request.
			config = new DownloadRequest(cfg);
			if(!TextUtils.isEmpty(cfg) && config.valid){
				long flm = targetFile.lastModified();
				// Both paths need the data file to be no older than the config's lastModified,
				// which saveConfig takes from the file on each write. The name path also needs a
				// positive total with the saved size inside it; for example, a total of 1000 with
				// 1200 saved is rejected.
				canResume = (configCheck && flm >= config.lastModified && config.totalLength > 0 && config.getDownloadedSize() <= config.totalLength) ||
						(resumeCheck && flm >= config.lastModified);
				if(canResume){
					// On the name path the saved name is simply the given name.
					if(TextUtils.isEmpty(savedName))
						savedName = name;
					dataSize = config.dataSize;
					downloadedBytes.set(config.savedBytes);
					
					if(configCheck && config.totalLength > 0){
						resumed = true;
					}
				}else{
					resumeReason = "resume failed. cfg:" + cfg + ",flm:" + flm + ",from:" + (configCheck ? 0 : 1);
				}
			}else{
				resumeReason = "resume failed. cfg:" + cfg;
				canResume = false;
			}
		}else{
			canResume = false;
		}
		// 不可恢复时重置上文信息
    	if(!canResume){
    		// Everything learned about the file is discarded, including errors from an earlier
    		// run, so the next response starts over; config becomes an empty request rather than
    		// null.
    		closeFiles();
    		
    		detectLength = -1;
    		savedName = "";
    		dataSize = 0;
    		downloadedBytes.set(0);
    		rangeSupported = true;
			mimeType = contentDisposition = "";
    		failCount = 0;
			errorLocked = false;
			errorCode = 0;
			errorMessage = "";
			config = new DownloadRequest("");
			resumed = false;
    	}
    	// Read by acceptResponse: when true, prepareFiles is skipped because the resumed files are
    	// already open.
    	resumeOk = canResume;
		return true;
    }
	    
    /**
     * 获得长度后确定保存文件名，并打开本地文件
     */
    private boolean prepareFiles(){
    	
		// Locks on DownloadTask.class, so across all tasks in the process the search for a free
		// name and the creation of both files in rw mode happen as one step; two tasks cannot
		// settle on the same free name between the check and the create.
		synchronized(getClass()){
			timings.put("point0", 0L);
			long tm = System.currentTimeMillis();
			
			File f = new File(dir);
			f.mkdirs();
			
			// A direct name is used as it is. Other names come from Content-Disposition, then the
			// URL, then the literal downloadfile.
			if(!FileNames.isDirectName(name)){
				String url = dnsManager.defaultTarget.url;
				String mime = mimeType;
				final String extra = "";
				String sval = FileUtil.nameFromDisposition(contentDisposition);
				if(sval == null){
					sval = FileUtil.nameFromUrl(url);
					if(sval == null){
						sval = "downloadfile" + extra;
					}
				}
				int pos = sval.lastIndexOf(".");
				if (pos > 0) { 
					if(!TextUtils.isEmpty(extra)){
						String extName = "", baseName = sval;
						if(sval.length() > pos +1){
							baseName = sval.substring(0, pos);
							extName = sval.substring(pos);
						}
						sval = baseName + extName;
					}
				}else{ // 待定名称无扩展名
					// A name with no dot after its first character gets .apk only for the Android
					// package MIME type, compared case-insensitively.
					if (!TextUtils.isEmpty(mime)
							&& mime.equalsIgnoreCase("application/vnd.android.package-archive")) {
						sval = sval + extra + ".apk";
					} else {
						sval = sval + extra;
					}
				}
				// 去掉文件名中不合法的字符
				if (!TextUtils.isEmpty(sval)) {
					// Characters that file systems commonly reject are removed; for example,
					// a:b?.zip becomes ab.zip.
					sval = sval.replace("?", "");
					sval = sval.replace("*", "");
					sval = sval.replace(":", "");
					sval = sval.replace("\\", "");
					sval = sval.replace("/", "");
					sval = sval.replace("\"", "");
					sval = sval.replace("<", "");
					sval = sval.replace(">", "");
					sval = sval.replace("|", "");
				}
				savedName = sval;
				File f0 = new File(dir, FileNames.tempName(savedName));
				File f1 = new File(dir, savedName);
				// If either the temp or the final name is taken, a counter starting at 2 is
				// inserted before the extension until both names are free. For example, a taken
				// app.apk becomes app(2).apk, then app(3).apk; a name without a usable extension
				// gets the counter at its end.
				if(f0.exists() || f1.exists()){
					String sformat = "";
					int lio = savedName.lastIndexOf(".");
					String sbody = savedName;
					if(lio > 0 && savedName.length() > lio+1){
						sbody = savedName.substring(0, lio);
						sformat = savedName.substring(lio);
					}
					int cv = 2;
					while(true){
						String si = sbody + "(" + (cv++) + ")" + sformat;
						f0 = new File(dir, FileNames.tempName(si));
						f1 = new File(dir, si);
						if(!f0.exists() && !f1.exists()){
							savedName = si;
							break;
						}
					}
				}
			}else{
				savedName = name;
			}		
			timings.put("point1", System.currentTimeMillis() - tm);
			tm = System.currentTimeMillis();
						
			// 打开本地文件准备写入操作
			targetFile = useTempFile ? new File(dir, FileNames.tempName(savedName)) : new File(dir, savedName);
			// Same naming rule as tryResume, so a later run can find these files from savedName.
			configFile = new File(dir, FileNames.configName(savedName));
			try {
				configAccess = new SafeRandomAccessFile(configFile, "rw");
			} catch (Exception e) {
				// Error codes: -49 by default, narrowed to -12 for no space, -13 for permission
				// denied and -78 for other I/O errors; any files opened so far are closed.
				errorCode = -49;
				errorMessage = "initFileOnDetected,new RAF:" + configFile.getAbsolutePath() + ":" + FileUtil.describe(e);
				if(FileUtil.isNoSpace(e))
					errorCode = -12;
				else if(FileUtil.isPermissionDenied(e))
					errorCode = -13;
				else if(FileUtil.isIoError(e))
					errorCode = -78;
				closeFiles();
				return false;
			}
			timings.put("point2", System.currentTimeMillis() - tm);
			tm = System.currentTimeMillis();
			
			try {
				targetAccess = new SafeRandomAccessFile(targetFile, "rw");
			} catch (Exception e) {
				e.printStackTrace();
				errorCode = -49;
				errorMessage = "initFileOnDetected,new RAF:" + targetFile.getAbsolutePath() + ":" + FileUtil.describe(e);
				if(FileUtil.isNoSpace(e))
					errorCode = -12;
				else if(FileUtil.isPermissionDenied(e))
					errorCode = -13;
				else if(FileUtil.isIoError(e))
					errorCode = -78;
				closeFiles();
				return false;
			}
			timings.put("point3", System.currentTimeMillis() - tm);
			tm = System.currentTimeMillis();
			timings.put("point4", System.currentTimeMillis() - tm);
		}
		return true;
    }
    
    /**
     * 把缓冲中的数据回写到文件；只有超时退出时返回true
     */
    private boolean downloadLoop(){
    	// Outside an active state, buffered data is dropped and the files closed without writing
    	// anything.
    	if(stopped || isPaused() || isDeleted() || isComplete() || isFailed()){
    		flushBuffer();
    		closeFiles();
    		return false;
    	}
    	boolean saveResult;
    	int savedLen = 0;
    	// The time limit FileNames.LOOP_TIMEOUT bounds a single save call on elapsedRealtime; on
    	// timeout waitCount grows and the call returns true.
    	long timestamp = SystemClock.elapsedRealtime();
		// 每次循环都检查是否超过最多回写时间限制
    	while(true){
    		saveResult = true;
    		if(!stopped && !isPaused() && !isDeleted() && !isComplete() && !isFailed()){
	    		if(SystemClock.elapsedRealtime() - timestamp > FileNames.LOOP_TIMEOUT){
	    			waitCount.getAndIncrement();
	    			break;
	    		}
	    		
	    		SaveBuffer.SaveBlock pack;
	    		TaskSegment section;
	    		// The poll and the segment lookup share rangeLock, so updateLength cannot swap
	    		// config between them.
	    		synchronized (rangeLock) {
					// buffer有数据就回写数据；没有数据就跳出循环
					pack = buffer.poll();
					if(pack == null){
						saveResult = false;
						break;
					}
					// 根据当前的sectionId来获取config中的分区信息
					section = config.getSegment(pack.sectionId);
				}
				if(section == null){
					markStopped(false, -42, "inner error: getRange null for sectionId:" + pack.sectionId, TaskStatus2.FAILED);
				    return false;
				}
				// 如果缓冲数据的偏移量和实际的偏移量不同，就认为数据错乱
				if(section.endPos != pack.offset){
					markStopped(false, -42, "inner error: check offset fail for section:" + section
						+ ",buffer offset:" + pack.offset + ",sectionId:" + pack.sectionId, TaskStatus2.FAILED);
					return false;
				}
				try {
					// 写入该段数据到文件指定偏移位置
					if(targetAccess.getFilePointer() != pack.offset){
						// Seeks only when the file pointer differs, for example after a block from
						// another segment was written.
						targetAccess.seek(pack.offset);
					}
					targetAccess.write(pack.data, 0, (int)pack.length);
				} catch (Exception e) {
					e.printStackTrace();
					// A NullPointerException, such as from targetAccess already nulled by
					// closeFiles, ends the loop without failing the task. Other errors map to -14
					// if the file is gone, then -12, -17, -78, or -50 by default.
					if(!(e instanceof NullPointerException)){
						int errCode = -50;
						if(!targetFile.exists())
							errCode = -14;
						else if(FileUtil.isNoSpace(e))
							errCode = -12;
						else if(FileUtil.isPermissionDenied(e))
							errCode = -17;
						else if(FileUtil.isIoError(e))
							errCode = -78;
						markStopped(false, errCode, "saveData fail.|" + FileUtil.describe(e), TaskStatus2.FAILED);
					}
					saveResult = false;
					break;
				}
				// The segment end advances only after a successful write; the next block's offset
				// check compares against it.
				section.endPos = pack.offset + pack.length;
				savedLen = (int)(savedLen + pack.length);
				// Drops the block's bytes once they are written.
				pack.data = null;
				// Writers parked in writeBlock are woken as soon as the dispatcher buffer falls
				// under 2 MiB, instead of at the end of the loop.
				if(flushPending && TaskDispatcher.getInstance().getBufferSize() < 2*1024*1024){
					notifyWaiters();
				}
				continue;
    		}
    		// The task became inactive mid-loop, so the remaining data is dropped.
    		flushBuffer();
    		saveResult = false;
    		break;
		}
		
		// Every exit except the timeout wakes parked writers.
		if(!saveResult){
			notifyWaiters();
		}
		long now = SystemClock.elapsedRealtime();
		if(progressTracker != null) progressTracker.record(savedLen, (int)(now - timestamp));
		
		// The config file is rewritten only when this call wrote bytes.
		if(savedLen > 0)
			saveConfig();
		
		if(stopped || isPaused() || isDeleted() || isComplete() || isFailed()){
			closeFiles();
			return saveResult;
		}
		
		// Progress is published and completion checked only once the length is known.
		if(detectLength > 0){
			long bytes = config.getDownloadedSize();
		    // 累计下载达到一定间隔才更新状态，或者全部下载完毕时也更新状态
			if(now - lastFlushTime > FileNames.getFlushInterval() || bytes == detectLength){
		        // Without range splitting, the file descriptor is synced before progress is
		        // published; sync failures are ignored.
		        if(savedLen > 0 && !useRangeSplit){
		        	try{
		        		targetAccess.getFD().sync();
		        	}catch(Throwable t){
		        	}
		        }
		        receivedLength = bytes;
		        // 将进度写入配置
		        config.updateProgress(receivedLength, getProgressPercent());
		        notifier.updateStatus(TaskStatus2.DOWNLOADING);
		        lastFlushTime = now;
			}
			// 当前下载的数据量达到文件总长度，被认为成功下载
			if(bytes == detectLength){
				progressTracker.lastCompleteMillis = System.currentTimeMillis();
				lastProgressTime = now;
				if(!targetFile.exists()){
					markStopped(false, -14, "", TaskStatus2.FAILED);
				}else{
					finishDownload();
				}
			}else if(bytes > detectLength){
				// 当前下载的数据大于总数，报错：内部错误
				markStopped(false, -42, "inner error: receivedLength > detectLength:" + bytes + " > " + detectLength, TaskStatus2.FAILED);
				deleteHashedFile();
			}
		}
		return saveResult;
    }
    
    /**
     * 数据下载完毕，重命名文件，删除配置文件并校验
     */
    private void finishDownload(){
		// Truncating to detectLength drops bytes past the end, and force writes data and metadata
		// to disk before the rename; failures here are only logged.
		try {
			// a file served shorter than before keeps no stale tail
			if(detectLength > 0)
				targetAccess.setLength(detectLength);
			targetAccess.getChannel().force(true);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Cancels every sub-task before the status changes.
		releaseConnections();
		
		// Under the notifier lock, a pause that arrived first wins, and the files are left as they
		// are.
		synchronized(notifier){
			// 操作存在暂停，return
			if(notifier.status == TaskStatus2.PAUSED || notifier.status == TaskStatus2.USERPAUSED)
				return;
			
			// The rename comes before the config is deleted, so a failed rename keeps the config
			// for resume and fails with -72; verifyFile reads the final name, so it has to follow
			// the rename.
			if(renameTempFile()){
				deleteHashedFile();
				verifyFile();
				// 文件操作都已完成，标记为完成
				notifier.updateStatus(TaskStatus2.COMPLETE);
			}else{
				markStopped(false, -72, "", TaskStatus2.FAILED);
			}
		}
    }
    
	@Override
	public final void run(){	
		//初始化
		this.errorCode = 0;
		// Per-run state is reset here, including the sub-task maps, counters and report.
		this.errorMessage = "";
		this.startTime = System.currentTimeMillis();
		this.startElapsed = SystemClock.elapsedRealtime();
		this.lastTotal = 0;
		subTasks.clear();
		targetTasks.clear();
		pendingRanges.clear();
		finishOrder.set(0);
		mismatches.set(0);
		this.report = new TaskReport();
		this.lastFlushTime = 0;
		// Reset under the connections lock, which updateLength and acceptResponse also hold while
		// reading it.
		synchronized (connections) {
			this.detectLength = -1;
		}
		this.resumed = false;
		this.targetIndex = -1;
		bytesWritten.set(0);
		// A task stopped before it began returns with no callback and without touching files.
		if(stopped)
			return;
		
		// 执行start回调，表明任务开始
		notifier.start();
		
		// A fresh buffer and tracker for each run; downloadLoop and writeBlock both use them.
		buffer = new SaveBuffer();
		progressTracker = new ProgressTracker(this);
		ProgressTracker tracker = progressTracker;
		tracker.startElapsed = SystemClock.elapsedRealtime();
		tracker.lastFlushMillis = 0;
		tracker.lastCompleteMillis = 0;
		
		// Resume is decided before STARTED is posted; a false result carries the open error
		// already stored in errorCode and errorMessage.
		boolean start = tryResume();
		// 更新状态，下载开始
		notifier.updateStatus(TaskStatus2.STARTED);
		receiveLog = new StatsBuffer();
		// Logged after STARTED because logEvent records only while the task is active.
		logEvent(NetworkState.getNetworkType(), NetworkState.getNetworkId());
		if(!start){
			// 断点续传失败，任务标记为失败
			markStopped(false, errorCode, errorMessage, TaskStatus2.FAILED);
		}else{
			// A resumed config that already holds every byte goes straight to finishDownload
			// without opening any connection.
			boolean isDone = config.totalLength > 0 && config.totalLength == config.getDownloadedSize();
			if(isDone){
				receivedLength = config.totalLength;
				finishDownload();
			}else{
				// Failure to prepare or submit the primary worker fails the task with -67.
				OpResult res = connections.startConnections();
				if(res.code != 0)
					markStopped(false, res.code, res.message, TaskStatus2.FAILED);
			}
		}
		
		// The loop runs on this thread until a terminal event, so callbacks run here one at a
		// time, in the order they are taken from the queue.
		notifier.running = true;
		boolean exit = false;
		while(!exit){
			TaskNotifier.Event event;
    		try {
	    		// An interrupt is logged and the wait repeats; only a terminal event ends the
	    		// loop.
	    		event = notifier.events.take();
    		}catch (InterruptedException e) {
    			e.printStackTrace();
    			continue;
			}
    		switch (event) {
    		case Inform_Pending:
    			TaskDispatcher.getInstance().onTaskUpdate(notifier.task);
    			break;
    		case Inform_Started:
    			TaskDispatcher.getInstance().onTaskUpdate(notifier.task);
    			synchronized(notifier.listeners){
    				for (ResultCallback callback : notifier.listeners) {
    					if (callback != null) {
    						callback.onStarted(notifier.task);
    					}
    				}
    			}
    			break;
    		case Inform_Detected:
    			TaskDispatcher.getInstance().onTaskUpdate(notifier.task);
    			synchronized(notifier.listeners){
    				for (ResultCallback callback : notifier.listeners) {
    					if (callback != null) {
    						callback.onDetected(notifier.task);
    					}
    				}
    			}
    			break;
    		case Inform_Received:
    			TaskDispatcher.getInstance().onTaskUpdate(notifier.task);
    			synchronized(notifier.listeners){
    				for (ResultCallback callback : notifier.listeners) {
    					if (callback != null) {
    						callback.onReceived(notifier.task);
    					}
    				}
    			}
    			break;
    		// Terminal events catch any Throwable from dispatcher or callbacks, so the cleanup
    		// after the loop always runs.
    		case Inform_Paused:
    			try {
    				TaskDispatcher.getInstance().onPaused(notifier.task);
    				synchronized(notifier.listeners){
    					for (ResultCallback callback : notifier.listeners) {
    						if (callback != null) {
    							callback.onPaused(notifier.task);
    						}
    					}
    				}
    			} catch (Throwable t) {
    			}
    			exit = true;
    			break;
    		case Inform_Failed:
    			try {
    				TaskDispatcher.getInstance().onFailed(notifier.task);
    				synchronized(notifier.listeners){
    					for (ResultCallback callback : notifier.listeners) {
    						if (callback != null) {
    							callback.onFailed(notifier.task);
    						}
    					}
    				}
    			} catch (Throwable t) {
    			}
    			exit = true;
    			break;
    		case Inform_Succeed:
    			try {
    				// costMillis covers the success callbacks; lastCostMs covers the optional MD5
    				// of the final file that follows them.
    				long curMill = SystemClock.elapsedRealtime();
    				synchronized(notifier.listeners){
    					for (ResultCallback callback : notifier.listeners) {
    						if (callback != null) {
    							callback.onSucceed(notifier.task);
    						}
    					}
    				}
    				long callbackEnd = SystemClock.elapsedRealtime();
    				notifier.costMillis = (int)(callbackEnd - curMill);

    				// 是否计算MD5
    				DownloadTask task = notifier.task;
    				// The MD5 of the whole final file is computed only when verifyMd5 is set and
    				// the file exists; an error leaves fileMd5 unchanged.
    				if (task.verifyMd5) {
    					File file = new File(task.dir, task.savedName);
    					if (file.exists()) {
    						try {
    							task.fileMd5 = Md5Util.md5(file);
    						} catch (Throwable t) {
    							t.printStackTrace();
    						}
    					}
    				}
    				notifier.task.lastCostMs = (int)(SystemClock.elapsedRealtime() - callbackEnd);
    				// The dispatcher hears of success only after the callbacks and hashing have
    				// finished.
    				TaskDispatcher.getInstance().onSucceed(notifier.task);
    			} catch (Throwable t) {
    			}
    			exit = true;
    			break;
    		// Deletion ends the loop with no callback from this thread.
    		case Inform_Deleted:
    			exit = true;
    			break;
    		default:
    			break;
    		}
		}
		notifier.running = false;
				
		// 丢弃缓冲中剩余的数据
		flushBuffer();
		
		closeFiles();
		// Buffered data has just been discarded, not written. deleteOnFail removes the config, the
		// final-name file and, when temp files are used, the temp file. Otherwise the config is
		// removed only on completion or error -75, so other failures keep their files for resume.
		if(deleteOnFail){
			deleteHashedFile();
			deleteTargetFile();
			if(useTempFile)
				deleteOutputFile();
		}else if(isComplete() || errorCode == -75){
			deleteHashedFile();
		}
		
		// 清除信息
		clearSections();
		bytesWritten.set(0);
		receiveLog = null;
		// Worker references are dropped and extras cleared, so the next run's ownership checks
		// accept only its own workers.
		ConnectionManager manager = connections;
		manager.primary = null;
		manager.backup = null;
		if(manager.extras.size() > 0)
			manager.extras.clear();
	}
	
	@Override
	public final TaskStatus2 getState() {
		return notifier.status;
	}
	
	/**
	 * The size is taken in priority order: a positive dnsManager.scheduledSize, a positive knownSize,
	 * the detected length, then the saved config total.
	 */
	@Override
	public final long getTotalSize() {
		if (dnsManager.scheduledSize > 0)
			return dnsManager.scheduledSize;
		if (knownSize > 0)
			return knownSize;
		if (detectLength > 0)
			return detectLength;
		// With no positive size from the fields above, config.totalLength is used; a null config
		// gives 0 through the caught exception.
		long size = 0;
		try {
			size = config.totalLength;
		} catch (Exception e) {
		}
		return size;
	}

	@Override
	public final long getDownloadedLength() {
		if(config != null){
			// A saved position ahead of the flushed count is reported while it stays within the
			// total; for example, position 600 with receivedLength 0 and total 1000 returns 600.
			long p = config.position; // 断点续传的数据量
			if(p > receivedLength && p <= config.totalLength){
				return p;
			}
		}
		return receivedLength;
	}

	@Override
	public final int getProgressPercent() {
		int percent = 0, configPercent = 0;
		long totalSize = getTotalSize();
		if (totalSize == -1 && config != null) {
			totalSize = config.totalLength;
		}
		if (config != null) {
			configPercent = config.percent;
		}
		
		if (totalSize > 0) {
			// For example, 300 of 1200 bytes gives 25. The config's stored percent wins when it is
			// larger, so the value does not drop after updateLength replaces the config.
			percent = (int) ((getDownloadedLength() * 100) / totalSize);
		}
		return configPercent > percent ? configPercent : percent;
	}

	/**
	 * Only STARTED and DOWNLOADING count as active; save() and logEvent do nothing otherwise.
	 */
	public final boolean isActive() {
		return notifier.status == TaskStatus2.STARTED ||
				notifier.status == TaskStatus2.DOWNLOADING;
	}
	
	private boolean isComplete() {
		return notifier.status == TaskStatus2.COMPLETE;
	}
	
	@Override
	public final boolean isDeleted() {
		return notifier.status == TaskStatus2.DELETED;
	}
	
	public final boolean isPaused() {
		return notifier.status == TaskStatus2.PAUSED ||
				notifier.status == TaskStatus2.USERPAUSED;
	}
	
	private boolean isFailed() {
		return notifier.status == TaskStatus2.FAILED;
	}
	
	/**
	 * Sub-task stats are joined with semicolons and the trailing one is removed; an empty list
	 * gives an empty string.
	 */
	public final String getSectionsString(){
		StringBuilder sb = new StringBuilder();
		synchronized (subTasks) {
			if(subTasks.size() > 0){
				for (com.tencent.sdk.download.probe.DownloadTask dt : subTasks) {
					sb.append(dt.stats.toString()).append(";");
				}
				sb.deleteCharAt(sb.length()-1);
			}
		}
		return sb.toString();
	}
	
	public final String getSectionsReport(){
		StringBuilder sb = new StringBuilder();
		synchronized (subTasks) {
			if(subTasks.size() > 0){
				for (com.tencent.sdk.download.probe.DownloadTask dt : subTasks) {
					String seg = "";
					// Only sub-tasks that failed verification or carry result code 7 contribute,
					// each as result code, piece index, item index, piece count and the encoded
					// URL.
					if(dt.isVerifyFailed() || dt.resultCode == 7){
						seg = dt.resultCode + "," + dt.pieceIndex + "," + dt.taskItem.index + "," 
								+ dt.pieceCount + "," + CheckUtil.encode(dt.segmentRequest.getUrl());
					}
					if(!TextUtils.isEmpty(seg))
						sb.append(seg).append(";");
				}
				if(sb.length() > 0){
					sb.deleteCharAt(sb.length()-1);
				}
			}
		}
		return sb.toString();
	}
	
	@Override
	public final void updateLength(long length) {
		// Holds the same monitor as ConnectionManager's synchronized methods, so it cannot
		// interleave with acceptResponse or startConnections.
		synchronized (connections) {
			// Length unknown: a non-positive length falls back to knownSize, and with neither the
			// call is ignored. The value is only stored as pendingKnownSize, which acceptResponse
			// checks the first response against.
			if(detectLength == -1){
				if(length <= 0){
					if(knownSize <= 0)
						return;
					length = knownSize;
				}
				pendingKnownSize = length;
			}else{
				// Length known: a non-positive value falls back to knownSize, else to the current
				// length, which changes nothing. For example, detectLength 500, length 0 and
				// knownSize -1 give 500, and the method returns.
				long rawSize = detectLength;
				if(length <= 0){
					length = knownSize > 0 ? knownSize : rawSize;
				}
				// A different length discards segment progress. The report keeps the old length,
				// offset, connect time and encoded server IP; config is replaced and the primary's
				// owner released. Sub-tasks are cleared, the old position and percent carried over
				// for display, and buffered data dropped.
				if(detectLength != length){
					detectLength = -1;
					pendingKnownSize = length;
					if(config != null){
						synchronized(rangeLock){
							long prePos = config.position;
							int prePct = config.percent;
							report.stateCode = 1;
							report.resultCode = targetIndex;
							report.contentLength = rawSize;
							report.startOffset = downloadedBytes.get();
							if(connections.primary != null){
								report.elapsedTime = connections.primary.connectMillis;
								String ip = connections.primary.getServerIp();
								if(!TextUtils.isEmpty(ip))
									report.serverIp = CheckUtil.encode(ip);
							}
							config = new DownloadRequest("");
							if(connections.primary != null && connections.primary.connected){
								DownloadWorker primary = connections.primary;
								if(primary.owner != null)
									primary.owner.release();
							}
							clearSections();
							
							config.updateProgress(prePos, prePct);
							flushBuffer();
						}
					}
				}
			}
		}
	}

	@Override
	public final boolean allocateSegment(TaskSegment section, com.tencent.sdk.download.probe.DownloadTask targetTask) {
		// The downloaded size decides. At or below getSplitThreshold, the range becomes a new
		// config segment, its start-current tag goes to addServerIp, and the method returns true.
		// Above it, connections become non-reusable, sub-tasks and this target task are cancelled,
		// and the tag goes to addBackupHost. A null config also returns false.
		if(config != null){
			//拿到文件已经下载的大小
			long len = config.getDownloadedSize();
			boolean isLongerContent = len > getSplitThreshold();
			long startPos = section.startPos;
			long currentPos = section.currentPos;
			String tag = startPos + "-" + currentPos;
			if(!isLongerContent){
				TaskSegment task = new TaskSegment(config, startPos, startPos, startPos, currentPos);
				config.addSegment(task);
				targetTask.addServerIp(tag);
				return true;
			}
			lastTotal = len;
			resetSectionFlags();
			targetTask.cancel();
			targetTask.addBackupHost(tag);
		}
		return false;
	}
	
	@Override
	public final void allocateTarget(DnsTarget target, com.tencent.sdk.download.probe.DownloadTask targetTask) {
		if(config != null){
			// Ranges that workers reported for this target are stored as start,end strings. At or
			// below the threshold each becomes a config segment; above it, each goes to
			// addBackupHost after the same cancellation as in allocateSegment. Entries that do not
			// split into two parts are skipped, and a non-numeric part throws
			// NumberFormatException. The target's entry is removed either way.
			List<String> sects = pendingRanges.get(target);
			if(sects != null && sects.size() > 0){
				long len = config.getDownloadedSize(); 
				boolean isLongerContent = len > getSplitThreshold();
				if(isLongerContent){
					lastTotal = len;
					resetSectionFlags();
					targetTask.cancel();
				}
				for (String rangeEndX : sects) {
					String[] rs = rangeEndX.split(",");
					if(rs.length == 2){
						long sid = Long.parseLong(rs[0]);
						long rng = Long.parseLong(rs[1]);
						String tag = sid + "-" + rng;
						TaskSegment newSec = new TaskSegment(config, sid, sid, sid, rng);
						if(!isLongerContent){
							config.addSegment(newSec);
							targetTask.addServerIp(tag);
						}else{
							targetTask.addBackupHost(tag);
						}
					}
				}
			}
			pendingRanges.remove(target);
		}	
	}
	
	/**
	 * Cancels every sub-task, then marks primary, backup and each extra as not reusable.
	 */
	private void resetSectionFlags(){
		releaseConnections();
		if(connections.primary != null){		
			connections.primary.reusable = false;
		}
		if(connections.backup != null){		
			connections.backup.reusable = false;
		}
		if(connections.extras.size() > 0){			
			for (DownloadWorker w : connections.extras) {		
				w.reusable = false;
			}
		}
	}
	
	/**
	 * 按分块读取文件内容计算md5，和预期值比较，结果写入verifyResult
	 */
	private void verifyFile(){		
		// Result codes: -2 when dnsManager.scheduledSize is negative. -3 when there are no blocks or no
		// expected hash. -4 on a read error. -5 when no hash is produced. 1 when the hash matches
		// and 0 when it differs. Blocks are read from the final file name and concatenated in list
		// order.
		List<FileBlock> fbs = dnsManager.copyProbes();
		// Checked after the probe copy: a negative scheduled size sets -2 whatever blocks exist.
		if(dnsManager.scheduledSize < 0){
			verifyResult = -2;
			return;
		}
		
		if(fbs != null && fbs.size() > 0){
			if(TextUtils.isEmpty(dnsManager.dnsTrace)){
				verifyResult = -3;
				return;
			}
			ByteArrayOutputStream baos = null;
			RandomAccessFile raf = null;
			try{
				baos = new ByteArrayOutputStream();
				// Reads the file under its final name, so renameTempFile must already have
				// succeeded.
				raf = new RandomAccessFile(new File(this.dir, savedName), "r");
				for (FileBlock fb : fbs) {
					long offset = fb.offset;
					int length = fb.length;
					byte[] blockData = new byte[length];
					raf.seek(offset);
					raf.read(blockData, 0, length);
					baos.write(blockData, 0, length);
				}
				byte[] content = baos.toByteArray();
				String hash = "";
				if(CheckUtil.isCorrupt(content)){
					verifyResult = -4;
				}else if(TextUtils.isEmpty(hash = Md5Util.md5(content))){
					verifyResult = -5;
				}else if (hash.toLowerCase().equals(dnsManager.dnsTrace.toLowerCase())){
					verifyResult = 1;
				}else{
					verifyResult = 0;
				}
			}catch (IOException e) {
				verifyResult = -4;
				e.printStackTrace();
			}
			try {
				baos.close();
				if(raf != null)
					raf.close();
			} catch (IOException e) {
			}
			return;
		}
		verifyResult = -3;
	}
	
	/* wifi下按长度的20%计算分割阈值，至少40M；其他网络为20M */
	private int getSplitThreshold(){
		// Network type 1 uses a fifth of the length when that exceeds 40 MiB, else 40 MiB; for
		// example, 500 MiB gives 100 MiB, while 150 MiB gives 30 MiB and so 40 MiB. Other network
		// types always use 20 MiB.
		if(NetworkState.getNetworkType() == 1){
			if(detectLength > 0){
				int val = (int)(detectLength * 0.2);
				if(val > 40 * 1024 * 1024){
					return val;
				}
			}
			return 40 * 1024 * 1024;
		}
		return 20 * 1024 * 1024;
	}
    
	@Override
	public final long getLastModified(){
		String path;
        // Before completion with temp files in use, the temp name is checked, falling back to name
        // while savedName is empty; otherwise the final name is checked. A file that does not
        // exist gives -1.
        if(!isComplete() && useTempFile){
        	String svn = TextUtils.isEmpty(savedName) ? name : savedName;
            path = dir + "/" + FileNames.tempName(svn);
        }else{
            path = dir + "/" + savedName;
        }
		File f = new File(path);
		return f.exists() ? f.lastModified() : -1;
	}
	
	@Override
	public final int compareTo(Object obj) {
		DownloadTask dt = (DownloadTask) obj;
		// A larger priority ordinal sorts first; equal priorities sort by ascending sequence, so
		// sequences 3 and 7 put 3 first.
		int ret = dt.priority.ordinal() - priority.ordinal();
		return ret == 0 ? (int) (sequence - dt.sequence) : ret;
	}
    
    /**
     * 删除目标文件
     */
    private boolean deleteTargetFile(){
        // Deletes the file at getTargetPath; any exception reports false. The two deletes below
        // likewise use savedName, or name while savedName is empty.
        try{
            return FileUtil.deleteFile(new File(this.getTargetPath()));
        }catch(Exception ex){
            return false;
        }
    }
    
    /**
     * 删除临时文件
     */
    private boolean deleteOutputFile(){
        try{
        	String svn = TextUtils.isEmpty(savedName) ? name : savedName;
        	return FileUtil.deleteFile(new File(dir, FileNames.tempName(svn)));
        }catch(Exception ex){
            return false;
        }
    }
    
    /**
     * 删除配置文件
     */
    private boolean deleteHashedFile(){
        try{
        	String svn = TextUtils.isEmpty(savedName) ? name : savedName;
        	return FileUtil.deleteFile(new File(dir, FileNames.configName(svn)));
        }catch(Exception ex){
            return false;
        }
    }

    /**
     * 创建目标文件和配置文件的读写流
     */
    private boolean openFiles(){
        // Same error mapping as prepareFiles, with the initFileOnStart prefix. The config file
        // opens first, and a failure on either file closes whatever was opened.
        try {
			configAccess = new SafeRandomAccessFile(configFile, "rw");
		} catch (Exception e) {
			e.printStackTrace();
			errorCode = -49;
			errorMessage = "initFileOnStart,new RAF:" + configFile.getAbsolutePath() + ":" + FileUtil.describe(e);
			if(FileUtil.isNoSpace(e))
				errorCode = -12;
			else if(FileUtil.isPermissionDenied(e))
				errorCode = -13;
			else if(FileUtil.isIoError(e))
				errorCode = -78;
			closeFiles();
			return false;
		}
		try {
			targetAccess = new SafeRandomAccessFile(targetFile, "rw");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			errorCode = -49;
			errorMessage = "initFileOnStart,new RAF:" + targetFile.getAbsolutePath() + ":" + FileUtil.describe(e);
			if(FileUtil.isNoSpace(e))
				errorCode = -12;
			else if(FileUtil.isPermissionDenied(e))
				errorCode = -13;
			else if(FileUtil.isIoError(e))
				errorCode = -78;
			closeFiles();
			return false;
		}
    }
    
    /**
     * Wakes every writer parked in writeBlock and clears flushPending while holding pauseLock.
     */
    private void notifyWaiters(){
		try {
			synchronized (pauseLock) {
				pauseLock.notifyAll();
				flushPending = false;
			}
		} catch (Exception e) {
		}
    }
	    
	/**
	 * Stamps the config with the data file's current lastModified, which tryResume later compares
	 * with the file, then stores the sizes and rewrites the config file. Nothing happens until a
	 * config and both file objects exist.
	 */
	private synchronized void saveConfig(){
		if(config != null && targetFile != null && configFile != null){
			config.lastModified = targetFile.lastModified();
			config.dataSize = dataSize;
			config.savedBytes = downloadedBytes.get();
			writeConfigString(config.serialize());
		}
	}
    
    /**
     * Synchronized with saveConfig. Close errors are logged and the fields nulled either way, so
     * repeated calls do nothing more.
     */
    private synchronized void closeFiles(){
		if(targetAccess != null){
			try {
				targetAccess.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			targetAccess = null;
		}
		if(configAccess != null){
			try {
				configAccess.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			configAccess = null;
		}
	}
    
    /**
     * Discards everything queued in the SaveBuffer without writing it.
     */
    private void flushBuffer(){
		if(buffer != null)
			buffer.clear();
	}
    
    /**
     * Returns the cached string when it is set; otherwise reads one writeUTF string from offset 0.
     * Any failure gives the empty string.
     */
    private String readConfig(){
        String val;
        try {
			if (cachedConfig != null && cachedConfig.length() != 0) {
				val = cachedConfig;
			} else {
	            configAccess.seek(0);
	            val = configAccess.readUTF();
			}
        } catch (Exception ex) {
            ex.printStackTrace();
            val = "";
		}
        return TextUtils.isEmpty(val) ? "" : val;
    }
    
    /**
     * Up to three attempts 50 ms apart, each first deleting an existing final file. Without temp
     * files there is nothing to rename, and the method reports success.
     */
    private boolean renameTempFile(){
        if(useTempFile){
	        boolean result = false;
			for (int i = 0; i < 3; i++) {
				File src = new File(dir, FileNames.tempName(savedName));
				File dst = new File(dir, savedName);
				if (dst.exists())
					dst.delete();
				result = src.renameTo(dst);
				if (result)
					break;
				SystemClock.sleep(50);
			}
			return result;
		}
        return true;
    }
    
    private String generateUniqueId(){
    	try {
			return Md5Util.md5(CheckUtil.deviceId() + CheckUtil.simCode() + System.currentTimeMillis() + dnsManager.defaultTarget.url + CheckUtil.appKey());
		} catch (Throwable e) {
			// Any Throwable, such as one from a null dnsManager, falls back to the current time in
			// milliseconds as text.
			return "" + System.currentTimeMillis();
		}
    }
	    
    private boolean writeConfigString(String value){
        try {
        	// The cache is set before writing, so readConfig sees the value even if the write
        	// fails. writeUTF stores a two-byte length prefix, so readUTF ignores bytes left over
        	// from a longer earlier string; a string over 65535 encoded bytes throws and returns
        	// false.
        	cachedConfig = value;
            configAccess.seek(0);
            configAccess.writeUTF(value);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
	}
    
    /**
     * Empties the sub-task and range maps; the workers themselves are not touched.
     */
    private void clearSections(){
    	targetTasks.clear();
    	synchronized (subTasks) {
    		subTasks.clear();
    	}
    	pendingRanges.clear();
    }
    
    /**
     * Cancels each sub-task under the list lock without removing it from the list.
     */
    private void releaseConnections(){
    	synchronized (subTasks) {
    		for (com.tencent.sdk.download.probe.DownloadTask dt : subTasks) {
    			dt.cancel();
    		}
    	}
    }
    
	/***************************************对外部的一些接口**********************************************************/
    
	/**
	 * 管理一个DownloadTask的下载连接
	 */
	public final class ConnectionManager implements TaskController{	
	    /**
	     * Workers owned by this task. isOwnConnection accepts only these, so once run() has nulled
	     * them, callbacks from workers of an earlier run are ignored.
	     */
	    DownloadWorker primary, backup;
	    ArrayList<DownloadWorker> extras = new ArrayList<DownloadWorker>();
	    
	    /**
	     * Private, so only DownloadTask creates the manager.
	     */
	    private ConnectionManager() {
	    }
		
		// 创建下载链接
		public final synchronized OpResult startConnections(){
			// Synchronized on this manager, the same monitor updateLength takes. Every worker gets
			// the task's sub-task maps, counters and this start time through prepare.
			segmentStartTime = SystemClock.elapsedRealtime();
			OpResult result = new OpResult(0, "");
			primary = new DownloadWorker(dnsManager, true, DownloadTask.this, this, headers, useRangeSplit);
			primary.setThreadSeq(threadSeq);
			primary.channelId = channelId;
			try {
				primary.prepare(subTasks, targetTasks, pendingRanges, DownloadTask.this, finishOrder, mismatches, segmentStartTime);
				// 提交到线程池等待执行
				ListenerRegistry.getInstance().submit(primary);
			}catch (Exception e1) {
				primary = null;
				result.code = -67;
				result.message = FileUtil.describe(e1);
				e1.printStackTrace();
			}
			
			// 只有主连接创建成功、非easy类型且开启多线程时创建备用连接
			if(result.code == 0 && !isEaseCategory() && multiThread){
				backup = new DownloadWorker(dnsManager, false, DownloadTask.this, this, headers, useRangeSplit);
				backup.setThreadSeq(threadSeq);
				backup.channelId = channelId;
				try {
					backup.prepare(subTasks, targetTasks, pendingRanges, DownloadTask.this, finishOrder, mismatches, segmentStartTime);
					ListenerRegistry.getInstance().submit(backup);
				} catch (Exception e) {
					backup = null;
				}
			}
			return result;
		}
		
		/**
		 * Starts three extra workers when both multi-thread and range splitting are on; only
		 * workers that prepared and were submitted are kept in extras.
		 */
		private void spawnExtraConnections() {
			if(multiThread && useRangeSplit){
				for(int ex=0;ex<3;ex++){
					DownloadWorker extra = new DownloadWorker(dnsManager, false, DownloadTask.this, this, headers, useRangeSplit);
					extra.setThreadSeq(threadSeq);
					extra.channelId = channelId;
					try {
						extra.prepare(subTasks, targetTasks, pendingRanges, DownloadTask.this, finishOrder, mismatches, segmentStartTime);
						ListenerRegistry.getInstance().submit(extra);
						extras.add(extra);
					} catch (Exception e) {
					}
				}
			}
		}
		
		/**
		 * Marks the worker's segment paused; foreign workers and workers without a segment are
		 * ignored.
		 */
		@Override
		public final void giveUpSegment(DownloadWorker worker) {
			// 检查当前信息是否属于本task的connection
			if(!isOwnConnection(worker))
				return;
			if(worker.segment == null)
				return;
			worker.segment.paused = true;
		}
		
		@Override
		public final synchronized OpResult acceptResponse(DownloadWorker worker, DnsTarget target, String address, long rspTotal, boolean support, String etag, String md5, String mimeType, String cdis){
			// With checkNetwork set and the network reporting a connection, an in-progress task
			// whose config is not full is paused with its error details locked, and stopper is
			// cancelled.
			if(checkNetwork){
				NetworkState.refresh();
				if (NetworkState.isConnected()) {
					DownloadTask dTask = DownloadTask.this;
					TaskStatus2 status = dTask.notifier.status;
					if((status == TaskStatus2.PENDING || status == TaskStatus2.STARTED || status == TaskStatus2.DOWNLOADING)
							&& (dTask.config == null || !dTask.config.isFull())){
						dTask.markStopped(true, 0, "", TaskStatus2.PAUSED);
						try{
							if(dTask.stopper != null)
								dTask.stopper.cancel();
						}catch(Throwable t){
							t.printStackTrace();
						}
					}
					pausedByNetwork = true;
				}
			}
			
			// 检查当前信息是否属于本task的connection
			if(isOwnConnection(worker) && !worker.isBusy() && rspTotal > 0){
				OpResult result = new OpResult(0, "");
				// Only a worker whose segment belongs to the current config may set or check the
				// length; any other worker gets code 2.
				if(config != null && config.hasSegment(worker.segment)){
					if (detectLength == -1){
						// Without both range splitting and multi-thread, the first response is
						// checked only against knownSize. With both, a length stored by
						// updateLength must match. For example, pendingKnownSize 2048 and rspTotal
						// 2000 give -73 or -76 when dnsManager.scheduledSize is positive, else
						// -10.
						boolean connectFirst = !(useRangeSplit && multiThread);
						if(connectFirst){
							if(knownSize > 0 && rspTotal != knownSize)
								failKnownSize(rspTotal, result);
							else
								applyResponse(worker, rspTotal, support, etag, md5, mimeType, cdis, result);
						}else if(pendingKnownSize != -1){
							if(rspTotal != pendingKnownSize) {
								// A positive dnsManager.scheduledSize takes priority over knownSize as
								// the expected size. The two have different error codes (-73/-76
								// against -10).
								if(dnsManager.scheduledSize > 0)
									failTarget(target, rspTotal, result);
								else
									failKnownSize(rspTotal, result);
							}else{
								rspTotal = pendingKnownSize;
								applyResponse(worker, rspTotal, support, etag, md5, mimeType, cdis, result);
							}
						}else{
							applyResponse(worker, rspTotal, support, etag, md5, mimeType, cdis, result);
						}
						
						// The files are created once the length is fixed, unless resume already
						// opened them; Inform_Detected is posted even when that creation fails the
						// task.
						if(result.code == 0){				
							if(!resumeOk && !prepareFiles()){
								markStopped(false, errorCode, errorMessage, TaskStatus2.FAILED);
							}
							notifier.post(TaskNotifier.Event.Inform_Detected);
						}
					}else{
						// Later responses must match the fixed length, judged against the
						// scheduled size, then knownSize, else -43. A matching response from a
						// server without ranges returns 1.
						if(rspTotal != detectLength){
							if(dnsManager.scheduledSize > 0)
								failTarget(target, rspTotal, result);
							else if(knownSize > 0)
								failKnownSize(rspTotal, result);
							else{
								result.code = -43;
								result.message = "detectLength:" + detectLength + ",rspLength:" + rspTotal;
							}
						}else if(!rangeSupported){
							result.code = 1;
							result.message = "not support range";
						}
					}
					
					// A successful response that carries an address records it for the current
					// network: backup and direct targets set the group's direct target, extra
					// targets its legacy target.
					if(result.code == 0 && !TextUtils.isEmpty(address)){
						if(target.type == DnsTarget.DnsTargetType.typeBackup || target.type == DnsTarget.DnsTargetType.typeDirect){
							DnsManager manager = dnsManager;
							String networkId = NetworkState.getNetworkId();
				    		if(!TextUtils.isEmpty(networkId) && !TextUtils.isEmpty(address)){
				    			DnsManager.DnsGroup dg = manager.getGroup(networkId);
				    			if(dg != null){
				    				dg.setDirectTarget(address);
				    			}
				    		}
						}else if(target.type == DnsTarget.DnsTargetType.typeExtra){
							DnsManager manager = dnsManager;
							String networkId = NetworkState.getNetworkId();
				    		if(!TextUtils.isEmpty(networkId) && !TextUtils.isEmpty(address)){
				    			DnsManager.DnsGroup dg = manager.getGroup(networkId);
				    			if(dg != null){
				    				dg.setLegacyTarget(address);
				    			}
				    		}
						}
					}
					return result;
				}
				result.code = 2;
				result.message = "not the same divider";
				return result;
			}
			return new OpResult(4, "");
		}
		
		/**
		 * Secure targets fail with -76, all other targets with -73.
		 */
		private void failTarget(DnsTarget target, long rspTotal, OpResult result){
			if(target.type == DnsTarget.DnsTargetType.typeSecure){
				result.code = -76;
				result.message = "sche size:" + dnsManager.scheduledSize + ",rsp size:" + rspTotal;
				return;
			}
			result.code = -73;
			result.message = "sche size:" + dnsManager.scheduledSize + ",rsp size:" + rspTotal;
		}
		
		@Override
		public final boolean writeBlock(DownloadWorker worker, long offset, byte[] data, int length, boolean eom) {
			// 检查当前信息是否属于本task的connection
			if(!isOwnConnection(worker))
				return false;
			
			// Each rejection returns false: a foreign worker, no config, or a segment that is not
			// in the current config.
			if(config == null)
				return false;
			if(!config.hasSegment(worker.segment))
				return false;
			// At end of message, a segment with no thread id must be claimed first; a failed claim
			// rejects the block.
			if(eom && worker.segment.threadId == -1 && !config.claimSegment(worker.segment))
				return false;
			// Bytes are counted even while paused; then they are not buffered and currentPos does
			// not move.
			if(length > 0){
				downloadedBytes.addAndGet(length);
				bytesWritten.addAndGet(length);
			}
			
			// 信息写入缓冲
			if(length > 0 && !isPaused()){
				try {
					// Blocks are keyed by the segment's threadId, which downloadLoop looks up as
					// the sectionId. Running out of memory fails the task with -19.
					buffer.append(worker.segment.threadId, offset, data, length);
				} catch (OutOfMemoryError error) {
					error.printStackTrace();	
					markStopped(false, -19, "append size:" + length + ",buffer size:" + TaskDispatcher.getInstance().getBufferSize(), TaskStatus2.FAILED);
					return false;
				}
				worker.segment.currentPos += length;

				// A full config asks the dispatcher for an immediate flush.
				if(config.isFull()){
					progressTracker.lastFlushMillis = System.currentTimeMillis();
					TaskDispatcher.getInstance().requestFlush();
				}
				//buffer太大，就挂起当前线程等待回写
				if(TaskDispatcher.getInstance().getBufferSize() > 4 * 1024 * 1024){
					bufferFull = true;
					TaskDispatcher.getInstance().requestFlush();
					try {
						flushPending = true;
						synchronized (pauseLock) {
							pauseLock.wait(2000);
						}
					} catch (Exception e) {
					}
				}
			}
			
			return true;
		}
		
		@Override
		public final void workerEnded(DownloadWorker worker) {
			// 检查当前信息是否属于本task的connection
			if(!isOwnConnection(worker))
				return;
			// 检测所有连接是否都已结束
			boolean done = true;
			// Done only when the primary is done, the backup too when range splitting is on, and
			// every extra.
			synchronized (connections) {
				if(primary != null && !primary.done)
					done = false;
				else if(useRangeSplit && backup != null && !backup.done)
					done = false;
				else if(extras.size() > 0){
					for(DownloadWorker w : extras){
						if(!w.done){
							done = false;
							break;
						}
					}
				}
			}
			// If every worker finished, the task was not stopped and the config is not full, the
			// task fails with the last worker's error, or with -69 and the read length when that
			// worker reported none.
			if(done && !stopped){
				if(config.isFull())
					return;
				errorCode = worker.getErrorCode();
				errorMessage = worker.getErrorMessage();
				if(errorCode == 0){
					errorCode = -69;
					errorMessage = "readLen:" + config.readLength();
				}
				notifier.updateStatus(TaskStatus2.FAILED);
			}
		}
		
		private void failKnownSize(long rspTotal, OpResult result){
			result.code = -10;
			result.message = "knownSize:" + knownSize + ",rspLength:" + rspTotal;
		}
		
		private void applyResponse(DownloadWorker worker, long rspTotal, boolean support, String etag, String md5, String mimeType, String cdis, OpResult result){
			detectLength = rspTotal;
			rangeSupported = support;
			DownloadTask.this.mimeType = mimeType;
			DownloadTask.this.contentDisposition = cdis;
            if(worker.target != null)
            	targetIndex = worker.target.index;
			// A server without ranges forces a fresh config whose first segment goes to this
			// worker. With ranges, a saved total that differs from the new length also restarts
			// and returns code 3, while an equal total keeps the saved progress.
			if(!rangeSupported){
				// 不支持分段时重置配置
				config = new DownloadRequest("");
				worker.segment = config.nextSegment();
			}else if(config.totalLength > 0 && config.totalLength != detectLength){
				config = new DownloadRequest("");
				result.code = 3;
				result.message = "can not resume from cfg, start over now";
			}
			config.totalLength = rspTotal;
			config.setEtag(etag);
			config.setContentMd5(md5);
			//新建的分段ID和线程ID都是-1
			if(worker.segment.segmentId == -1 && worker.segment.threadId == -1){
				config.claimSegment(worker.segment);
				spawnExtraConnections();
			}
		}
		
		private boolean isOwnConnection(DownloadWorker worker) {
			return worker != null && (worker == primary || worker == backup || extras.contains(worker));
		}
		
		@Override
		public final TaskSegment nextSegment(DownloadWorker worker) {
			// 检查当前信息是否属于本task的connection
			if(!isOwnConnection(worker))
				return null;
			// Without range support no further segments are handed out.
			if(!rangeSupported)
				return null;
			return config.nextSegment();
		}
		
		@Override
		public final boolean isReady() {
			// True once a length has been applied.
			return detectLength != -1;
		}
		
		/**
		 * 终止所有连接
		 */
		public final void stopConnections(){
			// Stops primary, backup and extras in that order; a Throwable from any stop skips the
			// rest and is logged.
			try {
				if(primary != null)
					primary.stop();
				if(backup != null)
					backup.stop();
				if(extras.size() > 0){
					for (DownloadWorker w : extras) {
						w.stop();
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Joined with no separator, in primary, backup, extras order; the two methods below build
		 * their strings the same way.
		 */
		public final String getSectionKeys(){
			StringBuilder sb = new StringBuilder();
			if(primary != null){
				sb.append(primary.getSectionKey());
			}
			if(backup != null){
				sb.append(backup.getSectionKey());
			}
			if(extras.size() > 0){
				for (DownloadWorker w : extras) {
					sb.append(w.getSectionKey());
				}
			}
			return sb.toString();
		}
		
		public final String getStateCodes(){
			StringBuilder sb = new StringBuilder();
			if(primary != null){
				sb.append(primary.getStateCode());
			}
			if(backup != null){
				sb.append(backup.getStateCode());
			}
			if(extras.size() > 0){
				for (DownloadWorker w : extras) {
					sb.append(w.getStateCode());
				}
			}
			return sb.toString();
		}
		
		public final String getRangeSummary(){
			StringBuilder sb = new StringBuilder();
			if(primary != null){
				sb.append(primary.getRangeSummary());
			}
			if(backup != null){
				sb.append(backup.getRangeSummary());
			}
			if(extras.size() > 0){
				for (DownloadWorker w : extras) {
					sb.append(w.getRangeSummary());
				}
			}
			return sb.toString();
		}
	}
	
	/********************************各类辅助工具方法定义*********************************************/
	
	public final void cleanupFiles(){
		// Deletes the config, final-name and temp files, each named from savedName, or from name
		// while savedName is empty.
		deleteHashedFile();
		deleteTargetFile();
		deleteOutputFile();
	}
	
	public final long getSpeed(){
		// Returns -1 until a run has created a tracker.
		if(progressTracker != null)
			return progressTracker.getElapsed();
		return -1;
	}
	
	public final boolean isEaseCategory() {
		return this.category == DownloadListener.Cate_DefaultEase;
	}
	
	public final void logEvent(int code, String post){
		// Entries are stored with their offset in milliseconds from startTime.
		if(isActive() && receiveLog != null){
			long now = System.currentTimeMillis();
			receiveLog.add(new StatsBuffer.StatsEntry(now - startTime, code, post));
		}
	}
	
	/**
	 * 标记任务终止并更新状态
	 */
	public final void markStopped(boolean locked, int code, String message, TaskStatus2 status){
		// stopped is set first so loops that check it end early; with locked true, the earlier
		// error code and message stay. After the status update, sub-tasks are cancelled and every
		// worker is stopped.
		stopped = true;
		errorLocked = locked;
		if(!errorLocked){
			errorCode = code;
			errorMessage = message;
		}
		notifier.updateStatus(status);
		
		releaseConnections();
		connections.stopConnections();
	}
	
	@Override
    public final boolean isStopped() {
    	return stopped;
	}
    
    @Override
    public final int getResponseCode(){
    	return responseCode;
    }
    
    @Override
    public final String getEtag(){
    	return etag;
    }
    
    @Override
    public final String getSourceUrl() {
    	return dnsManager.defaultTarget.url;
	}
    
    @Override
	public final DownloadListener getCategory() {
    	return category;
	}
    
    @Override
	public final Priority getPriority() {
		return priority;
	}
    
    @Override
	public final Object getAttachment() {
		return attachment;
	}
    
    @Override
	public final boolean save(){
		// Writes buffered data only while active; otherwise returns false without touching the
		// buffer.
		if (isActive()) {
			return downloadLoop();
		}
		return false;
	}
    
    @Override
	public final String getDir() {
		return dir;
	}
    
	@Override
	public final String getName() {
		return name;
	}
	
	@Override
	public final String getTargetPath(){
		// Absolute path built from savedName, or from name while savedName is empty; empty when
		// both are empty.
		String result = "";
		String svn;
		if(TextUtils.isEmpty(savedName))
			svn = name;
		else
			svn = savedName;
		if(!TextUtils.isEmpty(svn)){
			try {
				result = new File(dir, svn).getAbsolutePath();
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	@Override
	public final int getErrorCode() {
		return errorCode;
	}
	
	@Override
	public final synchronized String getErrorMessage() {
		return errorMessage;
	}
	
    @Override
    public final long getDataSize() {
		return dataSize;
	}
    
    @Override
    public final int getSpeedPerSecond() {
    	long size = dataSize;
		// Downloaded bytes times 1000 divided by dataSize, when dataSize exceeds 10 and the length
		// is known; for example, 50000 bytes with dataSize 2000 give 25000. Otherwise -1.
		if(size > 10 && detectLength > 0)
			return (int)(getDownloadedLength() * 1000 / size);
    	return -1;
	}
    
    @Override
    public final long getKnownSize() {
    	return knownSize;
	}
    
    @Override
    public final int getRetryCount() {
    	return retryCount;
	}
    
    @Override
    public final boolean wasPausedByNetwork() {
    	return pausedByNetwork;
	}
    
	@Override
	public final String getReferer() {
		return this.referer;
	}
	
	@Override
	public final String getSessionTag() {
		return this.sessionTag;
	}
	
	@Override
	public final int getRedirectCount() {
		return redirectCount;
	}
    
    @Override
    public final int getHijackCount(){
    	return hijackCount;
    }
    
    @Override
    public final int getHijackSize(){
    	return hijackSize;
    }

    /*********************************** DownloaderTask: the task as the downloader's listeners see it ***********************************/

    @Override
    public final String getId() {
    	return fileHash;
    }

    @Override
    public final Object getTag() {
    	return tag;
    }

    @Override
    public final String getUrl() {
    	return getSourceUrl();
    }

    @Override
    public final String getSavePath() {
    	return getTargetPath();
    }

    /** The source url once the task failed, else null. */
    @Override
    public final String getFailedUrl() {
    	return isFailed() ? getSourceUrl() : null;
    }

    @Override
    public final long getReceivedLength() {
    	return getDownloadedLength();
    }

    /** Seconds from the start of the run to its completion (or to now while it runs). */
    @Override
    public final long getElapsedSecs() {
    	// Integer division truncates, so 2999 ms gives 2.
    	return elapsedMillis() / 1000;
    }

    @Override
    public final long getAverageSpeed() {
    	// Bytes per second, dividing by at least 1 ms; for example, 4000000 bytes over 2000 ms
    	// give 2000000.
    	return getDownloadedLength() * 1000 / Math.max(1, elapsedMillis());
    }

    private long elapsedMillis() {
    	if (startTime <= 0)
    		return 0;
    	ProgressTracker tracker = progressTracker;
    	// After completion, the tracker's completion time ends the span, so the value stops
    	// growing.
    	long end = isComplete() && tracker != null && tracker.lastCompleteMillis > 0 ? tracker.lastCompleteMillis : System.currentTimeMillis();
    	return end - startTime;
    }

    /** The engine holds no task to a speed. */
    @Override
    public final int getSpeedLimit() {
    	return 0;
    }

    @Override
    public final boolean isPausedByUser() {
    	// Only USERPAUSED counts; PAUSED, which the network check in acceptResponse sets, does
    	// not.
    	return notifier.status == TaskStatus2.USERPAUSED;
    }
}
