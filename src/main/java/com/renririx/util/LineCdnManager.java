/*
 * Drives one file download at a time on behalf of a Unity scene and forwards its events to Unity.
 * A single shared instance holds the active FileDownload, and starting a new download first
 * cancels and waits for the previous one. DownloadObserverRetranslator turns each observer
 * callback into a UnitySendMessage to the "Logo" object. reload restarts the current activity and
 * tells the scene to move on.
 */
package com.renririx.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;

public class LineCdnManager {

	/**
	 * Name of the Unity object that receives every message sent from this class.
	 */
	static final String GameObject = "Logo";
	
	static LineCdnManager instance = null;
	static final String TAG = "LineCdnManager";
	private FileDownload fileDownload;
	
	FileDownload.DownloadObserver dataObserver = new DownloadObserverRetranslator();
	
	/**
	 * Created on the first call and returned unchanged after that.
	 */
	public static LineCdnManager getInstance()
	{
		if(instance == null)
		{
			instance = new LineCdnManager();
		}
		
		return instance;
		
	}
	
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public static void reload(final Activity activity){
		activity.runOnUiThread(new Runnable() {
			public void run() {
			   Intent intent = activity.getIntent();
			   activity.startActivity(intent);
			   activity.overridePendingTransition(0, 0);
			   UnityPlayer.UnitySendMessage(GameObject, "OnLoadNextScene", "");
			}
		  });
	}
	
	public void download(final String link,final String path){
		Log.i(TAG, "download")	;
		// cancel() joins the previous worker, so two downloads never write at the same time.
		cancel();
		downloadCurrentData(link,path);
	}
	
	public void cancel() {
		Log.i(TAG, "cancel current download")	;
		if (fileDownload != null) {
			fileDownload.cancel();
			fileDownload = null;
		}
	}
	
	void downloadCurrentData(final String link,final String filePath) {
		Log.i(TAG, "downloadCurrentData");
		
		try {
			fileDownload = FileDownload.startDownload(link, new File(filePath), dataObserver);
		} catch (IOException e) {
			Log.e(TAG, "exception ",e);
			// Setup failures such as a malformed link go through the same observer, so Unity
			// receives OnError on every failure path.
			dataObserver.downloadError(e.getMessage());            			
		}		
	}
	
	class DownloadObserverRetranslator implements FileDownload.DownloadObserver {
		/**
		 * For example, 512 of 2048 bytes gives 512 * 100 / 2048 = 25. Multiplying in long before
		 * dividing keeps integer precision without overflow.
		 */
		@Override
		public void downloadProgress(long loaded, long all) {
			// message example: 50 % -> "50"
			// Without a length from the server, all can be -1 or 0; then "0" is sent.
			int progress = all > 0 ? (int) (loaded * 100 / all) : 0;
			UnityPlayer.UnitySendMessage(GameObject, "UpdateProgress",
					Integer.toString(progress));
		}

		@Override
		public void downloadError(String errorMessage) {
			Log.e(TAG, "downloadError");
			UnityPlayer.UnitySendMessage(GameObject, "OnError", errorMessage);
		}

		@Override
		public void fileNotFound() {
			Log.i(TAG, "file_not_found");
			// A missing file reuses OnError with the fixed text "file_not_found", so Unity can
			// tell it apart from other messages.
			UnityPlayer.UnitySendMessage(GameObject, "OnError","file_not_found");
		}

		@Override
		public void downloadComplete() {
			UnityPlayer.UnitySendMessage(GameObject, "OnDownloadComplete", "");
		}

	}

}
