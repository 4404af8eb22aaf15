/*
 * FileUtils.Downloader calls it on the main thread, with false when the fetch or the write fails.
 */
package kr.or.peltalia.app.util;

public interface FileCallBack {
	void downloadCompleted(boolean downloadComplete);
}
