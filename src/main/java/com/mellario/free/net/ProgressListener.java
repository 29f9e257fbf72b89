/*
 * Receives download progress as percentages from 0 to 100, or -1 when the download fails.
 */
package com.mellario.free.net;

public interface ProgressListener {
	
	public void onProgress(int percent);
}
