package com.renririx.example;

import com.renririx.util.LineCdnManager;
import com.renririx.util.ZipUnpacker;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

/**
 * Example, not a test: fetches a zip from the CDN and unpacks it, doing Unity's part, under
 * Robolectric. Started by the README's example command with -Dzip.url=... -Dzip.dest=...
 */
@RunWith(RobolectricTestRunner.class)
public class CdnExample {

	@Test
	public void downloadAndUnpack() throws Exception {
		File dest = new File(System.getProperty("zip.dest"));
		File zip = new File(dest, "download.zip");
		LineCdnManager.getInstance().download(System.getProperty("zip.url"), zip.getPath());

		// Unity's side: print each message as it comes, until the download ends.
		int seen = 0;
		String last = "";
		while (!last.startsWith("Logo.OnDownloadComplete")) {
			List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag(UnityPlayer.TAG);
			for (; seen < messages.size(); seen++) {
				last = messages.get(seen).msg;
				System.out.println("Unity <- " + last);
				if (last.startsWith("Logo.OnError")) {
					return;
				}
			}
			Thread.sleep(20);
		}

		ZipUnpacker.unpackFile(zip, dest, new ZipUnpacker.UnpackObserver() {
			long tenths = -1;

			public boolean isCanceled() {
				return false;
			}

			public void unpackProgress(long progress, long size) {
				long now = progress * 10 / size;
				if (now != tenths) {
					tenths = now;
					System.out.println("unpack " + tenths * 10 + "%");
				}
			}

			public void unpackComplete() {
				System.out.println("unpack complete");
			}
		});
		try (Stream<Path> files = Files.walk(dest.toPath())) {
			files.filter(Files::isRegularFile).forEach(f -> System.out.println("unpacked " + f));
		}
	}
}
