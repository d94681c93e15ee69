/*
 * Downloads a URL into a file on a background thread and reports progress, completion, a missing
 * resource or an error to a DownloadObserver. It can resume a partial file with an HTTP Range
 * request. startDownload builds the object, opens the first connection on the caller's thread and
 * starts the worker. The worker decides whether an existing file is already complete, can be
 * resumed or must be rewritten, then copyInputStream appends to it or overwrites it. The worker
 * writes the downloaded, contentLength and canceled fields, which other threads read through the
 * getters and cancel(). cancel() needs startDownload to have returned, since it uses conn and
 * thread.
 */
package com.renririx.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class FileDownload {

	/**
	 * Every callback runs on the worker thread, so an implementation must hand UI work to its own
	 * thread.
	 */
	public interface DownloadObserver {
		void downloadProgress(long loaded, long all);
		void downloadComplete();
		void fileNotFound();
		void downloadError(String errorMessage);
	}
	
	DownloadObserver observer;
	HttpURLConnection conn;
	AtomicBoolean canceled = new AtomicBoolean();
	Thread thread;
	/**
	 * Atomic because the worker writes these while other threads read them through the getters.
	 */
	AtomicLong contentLength = new AtomicLong();
	AtomicLong downloaded = new AtomicLong();
	File targetFile;

	
	private FileDownload(DownloadObserver observer) {
		if (observer == null) {
			throw new NullPointerException();
		}
		this.observer = observer;
	}

	/**
	 * An IOException here comes from parsing the link or opening the connection. It reaches the
	 * caller directly and no observer callback fires.
	 */
	public static FileDownload startDownload(String link, File targetFile, DownloadObserver observer) throws IOException {
		FileDownload fd = new FileDownload(observer);
		fd.download(link, targetFile);
		return fd;
	}

	/**
	 * Sets the flag first so the worker's checks see it, then disconnects to unblock a pending
	 * read, then waits for the worker. An interrupt ends the wait early, so the worker may still
	 * be running on return.
	 */
	public void cancel() {
		if (!isCanceled()) {
			canceled.set(true);
			conn.disconnect();
			try {
				thread.join();
			} catch (InterruptedException e) {
				// nop
			}
		}
	}
	
	public File getTargetFile() {
		return targetFile;
	}

	public boolean isCanceled() {
		return canceled.get();
	}
	
	public long getDownloadedLength() {
		return downloaded.get();
	}

	public long getContentLength() {
		return contentLength.get();
	}

	private void download(final String link, final File targetFile) throws IOException {
		this.targetFile = targetFile;
		targetFile.getParentFile().mkdirs();

		conn = openConnection(link);

		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (targetFile.exists()) {
						// An existing file of, for example, 400 bytes leads to a length query on
						// the first connection. That connection is then replaced by a fresh one
						// for the actual transfer.
						downloaded.set(targetFile.length());
						if(getDownloadedLength() > 0) {
							contentLength.set(conn.getContentLength());
							conn.disconnect();
							Log.d("DOWNLOADER","Donwloaded len == " + downloaded.get() + " contendLen == "+contentLength.get() );
							// With 1000 bytes on the server and 1000 on disk, nothing is fetched
							// and completion is reported at once.
							if( downloaded.get() == contentLength.get() ) {
								observer.downloadComplete();
								return;
							}
							conn = openConnection(link);
							// cancel() may have disconnected the connection just replaced.
							if (isCanceled()) {
								return;
							}
							// With 400 of 1000 bytes on disk, the request asks for bytes=400-. A
							// file of 1200 bytes against a server length of 1000 is instead reset
							// to 0 and rewritten from the start.
							if (downloaded.get() < contentLength.get()) {
								conn.setRequestProperty("Range", "bytes="+ downloaded + "-");
							}
							else {
								downloaded.set(0);
							}
						}
							
					}

					InputStream in = conn.getInputStream();
					// A server that ignores Range sends the whole file with 200, which replaces the
					// partial one.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
						downloaded.set(0);
					}
					// On a 206 reply carrying 600 bytes after 400 kept bytes, the total becomes
					// 600 + 400 = 1000, which matches the whole-file length used for progress.
					contentLength.set(conn.getContentLength()+downloaded.get());
					copyInputStream(new BufferedInputStream(in));
					// cancel()'s disconnect may end the stream without an exception, and a
					// canceled download is not complete.
					if (!isCanceled()) {
						observer.downloadComplete();
					}
				}
				catch (FileNotFoundException ex) {
					Log.d("DOWNLOADER","fileNotFound ",ex);
					observer.fileNotFound();
				}
				catch (Exception ex) {
					Log.d("DOWNLOADER","exception ",ex);
					// Disconnecting in cancel() makes reads fail, so errors that follow a cancel
					// are not reported.
					if (!isCanceled()) {
						String message = ex.getMessage();
						if (message == null) {
							message = ex.toString();
						}
						observer.downloadError(message);
					}
				}
				finally {
					// Runs on every path, including the early returns, so the last connection
					// opened is always released.
					conn.disconnect();
				}
			}
		});
		thread.start();
	}

	private static HttpURLConnection openConnection(String link) throws IOException {
		URL url = new URL(link);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setDoInput(true);
		return c;

	}

	private void copyInputStream(InputStream in) throws IOException {
		// Appends only when resuming. A reset to 0 truncates the file instead.
		FileOutputStream out = new FileOutputStream(targetFile,downloaded.get() != 0);
		try {
			byte[] buffer = new byte[8192];
			int len;
			// A cancel() whose disconnect missed this connection still ends the copy.
			while (!isCanceled() && (len = in.read(buffer)) >= 0) {
				out.write(buffer, 0, len);
				// addAndGet returns the running total, so the observer sees cumulative bytes
				// rather than chunk sizes.
				observer.downloadProgress(downloaded.addAndGet(len), contentLength.get());
			}
		}
		finally {
			out.close();
		}
	}
}
