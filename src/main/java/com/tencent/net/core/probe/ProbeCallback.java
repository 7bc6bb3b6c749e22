package com.tencent.net.core.probe;

import java.util.List;
import java.util.Map;

/**
 * Receives the scheduler's answer for a download: alternative urls, the file size, blocks and
 * the md5 of the joined blocks, and headers per url index.
 */
public interface ProbeCallback {
	void onResult(List<String> urls, long size, String source, List<FileBlock> probes, String trace,
			Map<Integer, Map<String, String>> headers);

	void onFinish();
}
