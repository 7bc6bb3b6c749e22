/*
 * Probes one DnsTarget by downloading the byte ranges listed in the store's probe blocks, joining
 * them and comparing their MD5 with the store's dnsTrace hash, so that a mismatch marks the route
 * as hijacked. Several tasks share the DnsManager, the siblings list and map, the TaskListener and
 * two counters: finishOrder numbers tasks in the order they finish, and mismatches counts hash
 * failures. run() drives downloadSegments, which calls requestSegment for each range and then
 * verifyContent; both set a numeric resultCode, which run's finally block copies into TaskStats
 * together with timings. cancel() can be called from another thread.
 */
package com.tencent.sdk.download.probe;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.sdk.base.env.Requester;
import com.tencent.sdk.base.util.CheckUtil;
import com.tencent.sdk.base.util.Md5Util;
import com.tencent.sdk.download.engine.http.HttpRange;
import com.tencent.sdk.download.engine.http.SegmentRequest;
import com.tencent.net.dns.DnsManager;
import com.tencent.net.dns.DnsTarget;
import com.tencent.net.core.probe.FileBlock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadTask
  implements Runnable
{
  private static AtomicInteger idCounter = new AtomicInteger(1);
  public boolean isPrimary;
  public Requester requestHandler;
  public SegmentRequest segmentRequest;
  public volatile boolean hijacked = false;
  /**
   * Set when this task's target has been handed to onTaskDone.
   */
  public volatile boolean dispatched = false;
  public volatile boolean stopped = false;
  /**
   * -88 means there is no result yet. The other values set here are 0 success, -1 hash mismatch, 1
   * exception, 2 bad block range, 3 no data segments, 4 a segment failed, 5 stopped before a
   * result, 6 empty content and 7 range error.
   */
  public int resultCode = -88;
  private boolean isMaster = false;
  public int pieceIndex = -1;
  public int pieceCount = -1;
  public TaskStats stats = new TaskStats();
  public long startTime = 0L;
  public String channelId = "";
  private com.tencent.sdk.download.engine.DownloadTask taskParams;
  private DnsManager taskStore;
  private List<FileBlock> blocks;
  public DnsTarget taskItem;
  private List<DownloadTask> siblings;
  private Map<DnsTarget, DownloadTask> siblingMap;
  private TaskListener callback;
  private AtomicInteger finishOrder;
  private AtomicInteger mismatches;

  @Override
  public void run()
  {
	String message = "";
    new StringBuilder("-").append(idCounter.getAndIncrement());
    // costMs is measured from here, while totalCostMs is measured from the public startTime field.
    long startMs = SystemClock.elapsedRealtime();
    try
    {

        if (this.stopped)
        {
		  return;
        }else
		{
	
	        downloadSegments();

	        if (!this.stopped)
	        {

	
		        if (this.resultCode == 0)
		        {
		          DnsManager store = this.taskStore;
		          DnsTarget target = this.taskItem;
		          // A verified target is marked resolved and added to the store's shared list
		          // while holding that list's lock, because sibling tasks write to the same list.
		          synchronized (store.allTargets) {
		            target.resolved = true;
		            store.allTargets.add(target);
		          }
		        } else if (isVerifyFailed()) {
		          // A hash mismatch marks the target hijacked, which TaskReport and
		          // getHijackedSiblings count, and bumps the shared mismatch count.
		          this.hijacked = true;
		          this.mismatches.incrementAndGet();
		        }

        
		        // A non-master reports every hijacked sibling while the store still has
		        // pending targets, and otherwise asks the callback for the next target. The master
		        // only reports itself, and only on a mismatch.
		        if (!isMaster) {
		          if (this.taskStore.pendingCount() > 0)
		          {
		            List<DownloadTask> tasks = getHijackedSiblings();
		            // The class-wide lock stops dispatches from different tasks of this type from
		            // interleaving.
		            synchronized (DownloadTask.class)
		            {
		              for (DownloadTask task : tasks)
		              {
		                task.dispatched = true;
		                this.callback.onTaskDone(task.taskItem);
		              }
		            }
		          } else {
		            this.callback.getTask();
		          }
		        } else if (isVerifyFailed()) {
		          this.dispatched = true;
		          this.callback.onTaskDone(this.taskItem);
		        }
	     
        
		   	}
        }
	}catch(Throwable t)
	{
		// Any failure gives code 1 and a message built from the class name and the localized
		// message, such as IOException(reason).
		this.resultCode = 1;
        message = t.getClass().getSimpleName() + "(" + t.getLocalizedMessage() + ")";
	}finally
	{
		// A task stopped before any result, including one stopped before it began, is recorded as
		// code 5 instead of -88.
		if (this.stopped && this.resultCode == -88)
        {
          this.resultCode = 5;
		  message = "";
        }
        this.stats.stopFlag = taskItem.index;
        this.stats.errorCode = resultCode;
        this.stats.message = message;
        this.stats.costMs = (int)(SystemClock.elapsedRealtime() - startMs);
        this.stats.totalCostMs = (int)(SystemClock.elapsedRealtime() - startTime);
        // sequence is the finish position across all tasks that share finishOrder: the first task
        // to get here gets 1.
        this.stats.sequence = finishOrder.incrementAndGet();
        if (!taskItem.url.equals(taskItem.getAddress()))
          this.stats.sourceUrl = taskItem.getAddress();
	}
  }

  private void downloadSegments()
  {
    // Secure targets are not downloaded and count as a success at once.
    if (this.taskItem.type == DnsTarget.DnsTargetType.typeSecure)
    {
      this.resultCode = 0;
    }else
	{
	    List<byte[]> segmentData = new ArrayList<byte[]>();
	    List<HttpRange.Range> ranges = createSegments();

	    if (ranges != null)
	    {
	      String dnsTrace = this.taskStore.dnsTrace;

	      for (int i = 0; i < ranges.size(); ++i)
	      {
	        byte[] data = requestSegment(this.taskItem, ranges.get(i));
	        if (data != null) {
	          segmentData.add(data);
	        } else {
	          // A failed segment ends the probe without verifying anything; code 7 from a range
	          // error is kept, and any other failure becomes 4.
	          if (this.resultCode != 7) this.resultCode = 4;
	          return;
	        }

	      }

	      verifyContent(segmentData, dnsTrace);
	    } else {
	      this.resultCode = 2;
	    }
  	}
  }

  private void verifyContent(List<byte[]> segmentData, String dnsTrace) {
    if (segmentData.size() > 0) {
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      Iterator<byte[]> iterator = segmentData.iterator();
      while (iterator.hasNext()) {
        byte[] data = iterator.next();
        outputStream.write(data, 0, data.length);
      }
      // Segments are joined in range order, so the hash covers the blocks exactly as they are
      // listed; the comparison below ignores the letter case of the hex digests.
      byte[] data = outputStream.toByteArray();
      try {
        outputStream.close();
      }
      catch (IOException ignored)
      {
      }
      // Content that joins to nothing usable gives code 6 and skips hashing.
      if (CheckUtil.isEmpty(data)) {
        this.resultCode = 6;
        return;
      }
      // Hash mismatch: pick up the channelId carried in the received content, if any
      if (!dnsTrace.toLowerCase().equals(Md5Util.md5(data).toLowerCase())) {
        this.resultCode = -1;
        String content = new String(data);
        // The lookbehind takes the text after channelId= up to the line end: content holding
        // channelId=abc\r\n yields abc, and no match leaves channelId as it was.
        Matcher matcher = Pattern.compile("(?<=channelId=).*(?=\r\n)").matcher(content);
        String value = "";
        if (matcher.find()) {
          value = matcher.group();
        }
        if (!TextUtils.isEmpty(value)) {
          channelId = value;
        }
      }else
	  {
        this.resultCode = 0;
	  }
    } else {
      this.resultCode = 3;
    }
  }

  public final void cancel()
  {
    // stopped is set first so that run records the task as stopped; any exception while flagging
    // or aborting the current request is ignored.
    this.stopped = true;
    try {
      if (this.segmentRequest != null) {
        this.segmentRequest.cancelled = true;
      }
      if (this.requestHandler != null) {
        this.requestHandler.abort();
      }
    }
    catch (Exception ignored)
    {
    }
  }

  public DownloadTask(com.tencent.sdk.download.engine.DownloadTask taskParams, DnsManager taskStore, DnsTarget taskItem, List<DownloadTask> siblings, Map<DnsTarget, DownloadTask> siblingMap, TaskListener callback, boolean isMaster, AtomicInteger finishOrder, AtomicInteger mismatches) {
    this.taskParams = taskParams;
    this.taskStore = taskStore;
	// The probe blocks are fetched from the store once, when the task is constructed.
	this.blocks = taskStore.copyProbes();
    this.taskItem = taskItem;
    this.siblings = siblings;
    this.siblingMap = siblingMap;
    this.callback = callback;
    this.isMaster = isMaster;
    this.finishOrder = finishOrder;
    this.mismatches = mismatches;
  }

  private byte[] requestSegment(DnsTarget target, HttpRange.Range range)
  {
    byte[] result = null;
    for (int retry = 0; retry < 2; ++retry) {
      boolean done = true;
      // Each attempt replaces segmentRequest, so cancel reaches the most recent request.
      this.segmentRequest = new SegmentRequest(target, null, range, false, this.taskParams, !this.isPrimary, this.taskStore, 2);

      this.segmentRequest.execute();

      int errorCode = this.segmentRequest.getResultCode();

      // Despite the list's name, each attempt's result code goes into serverIps (for example 0 for
      // success), giving one entry per attempt in the report.
      this.stats.serverIps.add(String.valueOf(errorCode));

      if (errorCode == 0) {
        result = this.segmentRequest.getData();
      } else if (errorCode == SegmentRequest.ERR_RANGE) {
        this.resultCode = 7;
        result = null;
      }

      // Only other result codes are retried
      if ((errorCode != 0) && (errorCode != SegmentRequest.ERR_STATUS) && (errorCode != SegmentRequest.ERR_URL) && (errorCode != SegmentRequest.ERR_CANCELLED)) {
        done = false;
      }
      if (done) break;
      // There are at most two attempts, 50 ms apart; after the second, the last result is
      // returned, which is null unless that final attempt returned code 0.
      SystemClock.sleep(50L);
    }

    return result;
  }

  private List<DownloadTask> getHijackedSiblings() {
    List<DownloadTask> active = new ArrayList<DownloadTask>();
    // Takes a snapshot while holding the siblings lock, so callers can iterate over it without
    // holding that lock.
    synchronized (this.siblings)
    {
      for (DownloadTask sibling : this.siblings) {
        if (sibling.hijacked)
          active.add(sibling);
      }
    }
    return active;
  }

  /**
   * Ranges are inclusive: offset 100, length 50 gives 100-149. A negative offset or a length below
   * 1 nulls the whole list, which gives code 2. An empty or missing block list yields no segments, which
   * gives code 3.
   */
  private List<HttpRange.Range> createSegments() {
    List<HttpRange.Range> segments = new ArrayList<HttpRange.Range>();
    for (int i = 0; this.blocks != null && i < this.blocks.size(); ++i) {
      FileBlock block = this.blocks.get(i);
      long start = block.offset;
      long end = start + block.length - 1L;
      if ((start < 0L) || (start > end)) {
        segments = null;
        break;
      }

      segments.add(new HttpRange.Range(start, end));
    }

    return segments;
  }

  public final void addServerIp(String ip) {
    this.stats.hosts.add(ip);
  }
  /**
   * Only a hash mismatch counts; every other failure returns false.
   */
  public final boolean isVerifyFailed() {
    return this.resultCode == -1;
  }

  public final void addBackupHost(String host) {
    this.stats.backupHosts.add(host);
  }

  public final void clearErrorCode() {
    this.stats.lastError = -1;
  }

  public static abstract interface TaskListener
  {
    public abstract DnsTarget getTask();

    public abstract void onTaskDone(DnsTarget paramDnsTarget);
  }

  public static final class TaskStats
  {
    int sequence;
    int errorCode;
    int costMs;
    int totalCostMs;
    int lastError;
    public int netType = -1;
    int stopFlag = -1;
    public int status = -1;
    List<String> serverIps = new ArrayList<String>();
    String message = "";
    List<String> hosts = new ArrayList<String>();
    List<String> backupHosts = new ArrayList<String>();

    String sourceUrl = "";

    @Override
	public final String toString()
    {
      // Writes the stats as one comma-separated line: sequence, netType, stopFlag, status, attempt
      // codes, errorCode, message, costMs, totalCostMs, hosts, lastError, backupHosts and
      // sourceUrl.
      StringBuilder builder = new StringBuilder();
      builder.append(this.sequence).append(",");
      builder.append(this.netType).append(",");
      builder.append(this.stopFlag).append(",");
      builder.append(this.status).append(",");
      if (this.serverIps.size() > 0) {
        for (String ip : this.serverIps) {
          builder.append(ip).append("-");
        }
        // Drops the trailing dash, so codes 0 and 3 print as 0-3; an empty list leaves its field
        // blank.
        builder.deleteCharAt(builder.length() - 1);
      }
      builder.append(",").append(this.errorCode).append(",");
      builder.append(this.message).append(",");
      builder.append(this.costMs).append(",");
      builder.append(this.totalCostMs).append(",");
      if (this.hosts.size() > 0) {
      for (String host : this.hosts) {
        builder.append(host).append("-");
         }
      builder.deleteCharAt(builder.length() - 1);
      }
      builder.append(",").append(this.lastError).append(",");
      if (this.backupHosts.size() > 0) {
        for (String host : this.backupHosts) {
          builder.append(host).append("-");
        }
        builder.deleteCharAt(builder.length() - 1);
      }
      builder.append(",").append(this.sourceUrl);
      return builder.toString();
    }
  }
}
