package com.ralvavan.framework.utils.net;

/**
 * Progress of one download, in bytes (compressed bytes for a zip).
 */
public interface ProgressListener
{
	void onStart(long lengthOfFile);

	void onProgress(int progress, int maxProgress, float percentageProgress);

	/**
	 * progress and maxProgress tell how far a failed download got.
	 */
	void onFinish(int progress, int maxProgress, boolean isSuccess);
}
