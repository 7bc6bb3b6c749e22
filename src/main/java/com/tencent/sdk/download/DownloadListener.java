/*
 * The two task categories, mass and ease, that set how many connections a download uses.
 */
package com.tencent.sdk.download;

/**
 * Category of a download task: mass downloads use several connections, ease ones a single one.
 */
public enum DownloadListener {
	Cate_DefaultMass,
	Cate_DefaultEase
}
