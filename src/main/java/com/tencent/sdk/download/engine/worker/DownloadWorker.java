/*
 * Runs one connection of a segmented download. run() picks a target and asks the controller for
 * segments, then loops over them. fetch() sends a Range GET from the segment's current position
 * and lets the controller accept the response. It then streams the body in 16 KiB blocks to
 * writeBlock until the segment's end. DONE and NEXT move on to another segment and STOP ends the
 * loop. RETRY and GIVE_UP try again up to three times, and GIVE_UP also switches target. The
 * primary worker also creates probes for alternative targets, starts them when it runs, and as
 * their listener hands confirmed targets to the task.
 */
package com.tencent.sdk.download.engine.worker;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.download.task.TaskController;
import com.tencent.download.task.TaskSegment;
import com.tencent.downloader.engine.DownloadRequest;
import com.tencent.net.core.probe.FileBlock;
import com.tencent.net.dns.DnsManager;
import com.tencent.net.dns.DnsTarget;
import com.tencent.sdk.base.env.NetworkState;
import com.tencent.sdk.base.env.Requester;
import com.tencent.sdk.base.util.OpResult;
import com.tencent.sdk.download.common.FileUtil;
import com.tencent.sdk.download.engine.DownloadTask;
import com.tencent.sdk.download.engine.http.SegmentRequest;
import com.tencent.sdk.download.executor.ListenerRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One connection of a task: takes segments from the task (TaskController.nextSegment), fetches
 * each with a Range GET from the task's targets (DnsManager.nextTarget), has the task accept the
 * response (acceptResponse) and hands the body over in blocks (writeBlock). On ending it tells the
 * task (workerEnded). The primary connection also starts the hijack probes of the scheduler's
 * alternative targets and is their listener.
 */
public final class DownloadWorker implements Runnable, com.tencent.sdk.download.probe.DownloadTask.TaskListener {
	/**
	 * Connect and read timeout in ms, attempts per segment, and the read block size in bytes.
	 */
	private static final int TIMEOUT_MS = 10000, MAX_TRIES = 3, BLOCK = 16 * 1024;
	/**
	 * Outcomes of fetch(); fail() maps ERR_IO to RETRY and every other code to GIVE_UP.
	 */
	private static final int DONE = 0, NEXT = 1, STOP = 2, RETRY = 3, GIVE_UP = 4;

	private final DnsManager dnsManager;
	private final boolean primary;
	private final DownloadTask task;
	private final TaskController controller;
	private final Map<String, String> headers;
	private final boolean rangeSplit;
	private int threadSeq;
	public String channelId;
	public long connectMillis;
	/**
	 * Set once any fetch has received a response status.
	 */
	public volatile boolean connected;
	/** The connection in flight. */
	public final Requester owner = new Requester();
	public boolean reusable = true;
	public volatile TaskSegment segment;
	public volatile DnsTarget target;
	public volatile boolean done;
	/**
	 * Set only by stop(); it is checked between segments and between reads.
	 */
	private volatile boolean stopped;
	private volatile int errorCode;
	private volatile String errorMessage = "";
	private volatile String serverIp = "";
	/** 0 waiting, 1 running, 2 finished, 3 failed, 4 stopped. */
	private volatile int state;
	/**
	 * Guarded by its own monitor, because reports may read it while run() appends.
	 */
	private final StringBuilder ranges = new StringBuilder();

	/**
	 * Shared with the task's other workers and probes, and set by prepare(). getTask() and
	 * onTaskDone() need prepare() to have run first.
	 */
	private List<com.tencent.sdk.download.probe.DownloadTask> subTasks;
	private Map<DnsTarget, com.tencent.sdk.download.probe.DownloadTask> targetTasks;
	private AtomicInteger finishOrder, mismatches;
	/**
	 * Probes that this worker created, which run() starts once it begins.
	 */
	private final List<com.tencent.sdk.download.probe.DownloadTask> newProbes = new ArrayList<com.tencent.sdk.download.probe.DownloadTask>();

	public DownloadWorker(DnsManager dnsManager, boolean primary, DownloadTask task, TaskController controller,
			Map<String, String> headers, boolean rangeSplit) {
		this.dnsManager = dnsManager;
		this.primary = primary;
		this.task = task;
		this.controller = controller;
		this.headers = headers;
		this.rangeSplit = rangeSplit;
	}

	public void setThreadSeq(int seq) {
		threadSeq = seq;
	}

	/**
	 * Joins the task's shared probe lists. The primary creates a probe for each alternative
	 * target of the current network when the scheduler named blocks to check.
	 */
	public void prepare(List<com.tencent.sdk.download.probe.DownloadTask> subTasks,
			Map<DnsTarget, com.tencent.sdk.download.probe.DownloadTask> targetTasks, Map<DnsTarget, List<String>> pendingRanges,
			DownloadTask owner, AtomicInteger finishOrder, AtomicInteger mismatches, long startTime) throws Exception {
		// A stopped task gets no new worker; the exception makes the caller drop this one.
		if (owner.isStopped()) {
			throw new IllegalStateException("task stopped");
		}
		this.subTasks = subTasks;
		this.targetTasks = targetTasks;
		this.finishOrder = finishOrder;
		this.mismatches = mismatches;
		// These are the scheduler's blocks to check; without any, no probe is made.
		List<FileBlock> blocks = dnsManager.copyProbes();
		// Targets are grouped by network key, so probes cover only the current network's group.
		DnsManager.DnsGroup group = dnsManager.groups.get(NetworkState.getKey());
		if (primary && blocks != null && blocks.size() > 0 && group != null) {
			for (DnsTarget t : group.allTargets()) {
				// The default target is skipped, and so is any target that already has a probe in
				// the shared map.
				if (t != dnsManager.defaultTarget && !targetTasks.containsKey(t)) {
					addProbe(t, startTime);
				}
			}
		}
	}

	private com.tencent.sdk.download.probe.DownloadTask addProbe(DnsTarget t, long startTime) {
		com.tencent.sdk.download.probe.DownloadTask p = new com.tencent.sdk.download.probe.DownloadTask(task, dnsManager, t,
				subTasks, targetTasks, this, false, finishOrder, mismatches);
		p.startTime = startTime;
		// Registered in both shared collections at once, so other workers see the target as taken.
		subTasks.add(p);
		targetTasks.put(t, p);
		// Only recorded here; the probe starts later, when run() begins.
		newProbes.add(p);
		return p;
	}

	@Override
	public void run() {
		// 1 means running; the finally block sets the end state.
		state = 1;
		for (com.tencent.sdk.download.probe.DownloadTask p : newProbes) {
			ListenerRegistry.getInstance().submit(p);
		}
		try {
			String key = NetworkState.getKey();
			// The first target for this network; later calls pass the failing target to get
			// another one.
			target = dnsManager.nextTarget(key, null, true, false, false, false);
			// null means no segment is free for this worker right now.
			segment = controller.nextSegment(this);
			// Until the length is known another worker holds the whole file; this one waits to
			// share it, or to take it over should that worker give it up.
			while (segment == null && !stopped && !controller.isReady() && task.isActive()) {
				Thread.sleep(50);
				segment = controller.nextSegment(this);
			}
			// Failed attempts on the current segment; the count resets whenever a segment is
			// finished or passed on.
			int tries = 0;
			while (segment != null && !stopped) {
				int r = fetch();
				if (r == DONE || r == NEXT) {
					tries = 0;
					segment = controller.nextSegment(this);
				} else if (r == STOP) {
					break;
				} else {
					// Asked on every failure, but used only after GIVE_UP; RETRY stays on the same
					// target after a 100 ms pause.
					DnsTarget next = dnsManager.nextTarget(key, target, true, false, false, false);
					// For example, the third failure on one segment gives it back, and a GIVE_UP
					// with no other target gives it back at once.
					if (++tries >= MAX_TRIES || (r == GIVE_UP && next == target)) {
						// This worker ends without the segment after giving it up.
						controller.giveUpSegment(this);
						break;
					}
					if (r == GIVE_UP) {
						target = next;
					} else {
						SystemClock.sleep(100);
					}
				}
			}
		} catch (Throwable t) {
			// Any unexpected throwable, including an interrupted wait, ends the worker as an I/O
			// failure.
			fail(SegmentRequest.ERR_IO, FileUtil.describe(t));
		} finally {
			// stopped takes precedence, so a stopped worker reports 4 even if an earlier fetch
			// failed.
			state = stopped ? 4 : errorCode != 0 ? 3 : 2;
			done = true;
			owner.release();
			// workerEnded is skipped once the task is no longer active.
			if (task.isActive()) {
				controller.workerEnded(this);
			}
		}
	}

	/** One connection for the current segment. */
	private int fetch() {
		TaskSegment seg = segment;
		// The request starts where this segment's data stops, so a retry resumes rather than
		// fetching again.
		long start = seg.currentPos;
		try {
			HttpURLConnection conn = owner.open(target.getAddress(), TIMEOUT_MS);
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			// The range stays open while the length is unknown (-1); otherwise it ends at
			// totalLength - 1. For example, currentPos 4096 of 10000 asks for bytes=4096-9999.
			conn.setRequestProperty("Range", "bytes=" + start + "-" + (seg.totalLength == -1 ? "" : String.valueOf(seg.totalLength - 1)));
			long t0 = SystemClock.elapsedRealtime();
			int code = conn.getResponseCode();
			// Time until the status arrived, covering connect and first response.
			connectMillis = SystemClock.elapsedRealtime() - t0;
			connected = true;
			// Resolves the host of the final url, which differs from the target after a redirect.
			serverIp = InetAddress.getByName(conn.getURL().getHost()).getHostAddress();
			DownloadRequest config = task.config;
			if (config != null) {
				config.httpCode = code;
			}
			if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
				return fail(SegmentRequest.ERR_STATUS, "http code:" + code + ",url:" + target.getAddress());
			}
			long total;
			// 206 means the range was honoured, and the total comes from Content-Range; for
			// example, "bytes 4096-9999/10000" gives 10000.
			boolean rangeOK = code == HttpURLConnection.HTTP_PARTIAL;
			if (rangeOK) {
				String cr = conn.getHeaderField("Content-Range");
				int slash = cr == null ? -1 : cr.lastIndexOf('/');
				// The answer must start at the requested offset, or its bytes would land in the
				// wrong place.
				if (slash < 0 || !cr.startsWith("bytes " + start + "-")) {
					return fail(SegmentRequest.ERR_RANGE, "content-range:" + cr + ",start:" + start);
				}
				total = Long.parseLong(cr.substring(slash + 1).trim());
			} else {
				// A 200 carries the whole file; its length is the Content-Length, or -1 when
				// absent.
				total = conn.getContentLengthLong();
				// A full body starting at 0 cannot serve a later offset once the controller is
				// ready, so this worker stops.
				if (start > 0 && controller.isReady()) {
					return STOP;
				}
			}
			// The task learns the length before the controller sees the response.
			task.updateLength(total);
			OpResult res = controller.acceptResponse(this, target, conn.getURL().toString(), total, rangeOK,
					conn.getHeaderField("ETag"), conn.getHeaderField("Content-MD5"), conn.getContentType(),
					conn.getHeaderField("Content-Disposition"));
			// Codes 2 and 3 move on to another segment, and 1 and 4 end the worker. Other non-zero
			// codes record an error and also end it; only 0 streams the body.
			if (res.code == 2 || res.code == 3) {
				return NEXT;
			} else if (res.code == 1 || res.code == 4) {
				return STOP;
			} else if (res.code != 0) {
				fail(res.code, res.message);
				return STOP;
			}
			// Re-read after acceptResponse, so the body goes to the segment held now.
			seg = segment;
			byte[] buf = new byte[BLOCK];
			try (InputStream in = conn.getInputStream()) {
				while (!stopped) {
					// Recomputed for each block, so a change to the segment's end is honoured;
					// without a known end, the response total bounds the read.
					long end = seg.totalLength == -1 ? total : seg.totalLength;
					long remain = end - seg.currentPos;
					if (remain <= 0) {
						break;
					}
					// Never reads past the segment end; for example, with 3000 bytes left it reads
					// at most 3000 even into a 16 KiB buffer.
					int n = in.read(buf, 0, (int) Math.min(buf.length, remain));
					if (n < 0) {
						// The stream ending before the segment end is an I/O error, so it is
						// retried.
						return fail(SegmentRequest.ERR_IO, "connection closed at " + seg.currentPos + " of " + end);
					}
					// The last flag is set on the block that reaches the end. A refused block ends
					// this fetch.
					if (!controller.writeBlock(this, seg.currentPos, buf, n, seg.currentPos + n >= end)) {
						return task.isStopped() || stopped ? STOP : NEXT;
					}
				}
			}
			if (stopped) {
				return STOP;
			}
			// Records the span written, for example "0-4096,", for getRangeSummary.
			synchronized (ranges) {
				ranges.append(seg.startPos).append('-').append(seg.currentPos).append(',');
			}
			// A success clears any error left by earlier attempts.
			errorCode = 0;
			errorMessage = "";
			return DONE;
		} catch (IOException e) {
			// Errors caused by stop() cancelling the connection end quietly, without recording a
			// failure.
			return stopped ? STOP : fail(SegmentRequest.ERR_IO, FileUtil.describe(e));
		} finally {
			// Released on every path, so the next fetch opens a fresh connection.
			owner.release();
		}
	}

	private int fail(int code, String message) {
		errorCode = code;
		errorMessage = message;
		// I/O errors are retried on the same target, while status and range errors switch target.
		return code == SegmentRequest.ERR_IO ? RETRY : GIVE_UP;
	}

	public String getServerIp() {
		return serverIp;
	}

	/** The worker is ending and takes no response any more. */
	public boolean isBusy() {
		return stopped;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void stop() {
		stopped = true;
		// Cancelling disconnects the connection in flight, so a blocked read fails instead of
		// waiting for the timeout.
		owner.cancel();
	}

	/** "seq:segmentId;" of the segment in hand. */
	public String getSectionKey() {
		TaskSegment seg = segment;
		// For example, seq 2 holding segment 5 gives "2:5;", and with no segment it gives "2:-1;".
		return threadSeq + ":" + (seg == null ? -1 : seg.segmentId) + ";";
	}

	public String getStateCode() {
		return String.valueOf(state);
	}

	/** The ranges this worker fetched, "start-end," each, closed by ';'. */
	public String getRangeSummary() {
		synchronized (ranges) {
			// For example, "0-4096,8192-12288,;".
			return ranges + ";";
		}
	}

	@Override
	public DnsTarget getTask() {
		// Excludes every target that already has a probe, plus the default, so each target is
		// probed once.
		List<DnsTarget> exclude = new ArrayList<DnsTarget>(targetTasks.keySet());
		exclude.add(dnsManager.defaultTarget);
		DnsTarget next = dnsManager.pickBest(exclude, false);
		if (next != null) {
			// The new probe is registered in the shared map and submitted at once.
			ListenerRegistry.getInstance().submit(addProbe(next, SystemClock.elapsedRealtime()));
		}
		// null when no target is left to probe.
		return next;
	}

	@Override
	public void onTaskDone(DnsTarget target) {
		com.tencent.sdk.download.probe.DownloadTask probe = targetTasks.get(target);
		if (probe != null) {
			// Only a target with a probe in the shared map is handed to the task, together with
			// that probe.
			task.allocateTarget(target, probe);
			// Adopts the probe's channel id when it has one.
			if (!TextUtils.isEmpty(probe.channelId)) {
				channelId = probe.channelId;
			}
		}
	}
}
