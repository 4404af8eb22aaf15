package kr.or.peltalia.app.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FileUtils {
	public static class Downloader {
		/**
		 * Fetches the url into the public Downloads folder under filename on a background thread,
		 * then calls back on the main thread: false when the fetch or the write fails.
		 */
		public static void DownloadFile(final String url, final String filename, Context context, final FileCallBack callBack) {
			final Handler main = new Handler(Looper.getMainLooper());

			new Thread(() -> {
				boolean complete = false;
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

				try (InputStream in = new URL(url).openStream()) {
					dir.mkdirs();
					try (OutputStream out = new FileOutputStream(new File(dir, filename))) {
						byte[] buffer = new byte[8192];
						int read;
						while ((read = in.read(buffer)) > 0)
							out.write(buffer, 0, read);
					}
					complete = true;
				} catch (Exception e) {
					e.printStackTrace();
				}

				final boolean result = complete;
				main.post(() -> callBack.downloadCompleted(result));
			}).start();
		}
	}
}
