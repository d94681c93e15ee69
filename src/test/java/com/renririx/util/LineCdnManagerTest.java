/*
 * Checks LineCdnManager's downloads against a local HTTP server that serves a temp folder, seeing
 * the manager only through its Unity messages, which UnityPlayer writes to the log. awaitEnd polls
 * that log until the last message is OnDownloadComplete or OnError, so each test can assert on the
 * whole message list. Each test starts a SimpleWebServer on a free port over 100000 seeded random
 * bytes as data.zip. stopCdn cancels the manager, which comes from getInstance, before stopping
 * the server. serveIgnoringRange swaps in a server that sends the whole file to every request, for
 * the resume and cancel cases.
 */
package com.renririx.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.SimpleWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

/**
 * Robolectric supplies android.util.Log here, and ShadowLog keeps its lines so the tests can read
 * Unity's messages back.
 */
@RunWith(RobolectricTestRunner.class)
public class LineCdnManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Replaced by serveIgnoringRange in some tests, so stopCdn stops whichever server is current.
	 */
	private NanoHTTPD cdn;
	private File cdnRoot;
	/**
	 * Seeded with 1 below, so the bytes are the same on every run; a 70000-byte prefix is 70% of
	 * them.
	 */
	private final byte[] data = new byte[100000];
	private File target;

	@Before
	public void startCdn() throws Exception {
		cdnRoot = tmp.newFolder("cdn");
		new Random(1).nextBytes(data);
		Files.write(new File(cdnRoot, "data.zip").toPath(), data);
		// The game folder is created ahead of the download only by writePartialFile.
		target = new File(tmp.getRoot(), "game/data.zip");
		// Port 0 lets the system pick a free port, which url() reads back.
		cdn = new SimpleWebServer("127.0.0.1", 0, cdnRoot, true);
		cdn.start();
	}

	@After
	public void stopCdn() {
		// Cancel first, so a download still running, such as the 64 MiB one, has no server left to
		// read from when the next test starts.
		LineCdnManager.getInstance().cancel();
		cdn.stop();
	}

	// In place of the CDN: a server that ignores Range and answers every request with the whole
	// data and 200. The first answer comes after firstDelay ms; requested opens at that request.
	private final CountDownLatch requested = new CountDownLatch(1);

	/**
	 * The new server listens on another port, so url() must be called after this, as the tests do.
	 */
	private void serveIgnoringRange(final long firstDelay) throws Exception {
		cdn.stop();
		cdn = new NanoHTTPD("127.0.0.1", 0) {
			@Override
			public Response serve(IHTTPSession session) {
				// Only the first request counts down and waits; later requests are answered at
				// once.
				if (requested.getCount() > 0) {
					requested.countDown();
					try {
						Thread.sleep(firstDelay);
					} catch (InterruptedException e) {
					}
				}
				// Always the full body with 200, so a client that appended it to a 70000-byte
				// partial file would end with 170000 bytes, not the 100000 the test compares.
				return newFixedLengthResponse(Response.Status.OK, "application/zip",
						new ByteArrayInputStream(data), data.length);
			}
		};
		cdn.start();
	}

	private void writePartialFile() throws Exception {
		target.getParentFile().mkdirs();
		// 70000 of 100000 bytes, which the resume test expects to show as at least 70% in its
		// first progress.
		Files.write(target.toPath(), Arrays.copyOf(data, 70000));
	}

	private String url(String name) {
		return "http://127.0.0.1:" + cdn.getListeningPort() + "/" + name;
	}

	/**
	 * Each item reads like "Logo.UpdateProgress(42)", the game object, method and argument joined
	 * by UnityPlayer.
	 */
	private static List<String> messages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/**
	 * Up to 1000 polls 10 ms apart, about 10 s; only the last message is checked, because progress
	 * messages come before the end.
	 */
	private static List<String> awaitEnd() throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			List<String> messages = messages();
			String last = messages.isEmpty() ? "" : messages.get(messages.size() - 1);
			if (last.startsWith("Logo.OnDownloadComplete") || last.startsWith("Logo.OnError")) {
				return messages;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no end of the download: " + messages());
	}

	@Test
	public void downloadReportsProgressThenComplete() throws Exception {
		LineCdnManager.getInstance().download(url("data.zip"), target.getPath());

		List<String> messages = awaitEnd();
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));
		// Only the first message's prefix is checked, since how many progress steps come in
		// between is left open.
		assertTrue(messages.get(0).startsWith("Logo.UpdateProgress("));
		assertEquals(Arrays.asList("Logo.UpdateProgress(100)", "Logo.OnDownloadComplete()"),
				messages.subList(messages.size() - 2, messages.size()));
	}

	@Test
	public void partialFileIsResumedAndCompleteFileIsNotFetchedAgain() throws Exception {
		writePartialFile();

		LineCdnManager.getInstance().download(url("data.zip"), target.getPath());
		// The first progress counts the 70000 bytes already there.
		assertTrue(Integer.parseInt(awaitEnd().get(0).replaceAll("\\D", "")) >= 70);
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));

		// Cleared so awaitEnd sees only the second run; with the file already complete that run
		// must send OnDownloadComplete and no progress.
		ShadowLog.clear();
		LineCdnManager.getInstance().download(url("data.zip"), target.getPath());
		assertEquals(Arrays.asList("Logo.OnDownloadComplete()"), awaitEnd());
	}

	@Test
	public void partialFileIsReplacedWhenTheServerIgnoresRange() throws Exception {
		// No delay: this case only checks that the full 200 answer replaces the 70000 bytes rather
		// than extending them.
		serveIgnoringRange(0);
		writePartialFile();

		LineCdnManager.getInstance().download(url("data.zip"), target.getPath());
		awaitEnd();
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void cancelWhileTheLengthIsCheckedKeepsThePartialFile() throws Exception {
		// The first answer is held for 3000 ms, so the manager is still waiting on it when cancel
		// comes.
		serveIgnoringRange(3000);
		writePartialFile();

		LineCdnManager.getInstance().download(url("data.zip"), target.getPath());
		// Returns once the request has reached the server, so cancel lands while that request is
		// open.
		requested.await();
		LineCdnManager.getInstance().cancel();

		assertEquals(70000, target.length());
		// Not even OnError is sent for a cancel.
		assertEquals(Arrays.asList(), messages());
	}

	@Test
	public void failuresGoToOnError() throws Exception {
		// missing.zip does not exist in cdnRoot.
		LineCdnManager.getInstance().download(url("missing.zip"), target.getPath());
		assertEquals(Arrays.asList("Logo.OnError(file_not_found)"), awaitEnd());

		ShadowLog.clear();
		// With the server stopped, nothing accepts on the port and the connection fails.
		cdn.stop();
		LineCdnManager.getInstance().download(url("data.zip"), target.getPath());
		assertEquals(Arrays.asList("Logo.OnError(Connection refused)"), awaitEnd());
	}

	@Test
	public void cancelLeavesNoLaterMessage() throws Exception {
		// setLength makes a 64 << 20 = 67108864-byte file, large enough that the download is still
		// running when cancel comes.
		try (RandomAccessFile big = new RandomAccessFile(new File(cdnRoot, "big.zip"), "rw")) {
			big.setLength(64 << 20);
		}
		LineCdnManager.getInstance().download(url("big.zip"), target.getPath());
		// The first message shows the download is under way.
		while (messages().isEmpty()) {
			Thread.sleep(1);
		}

		LineCdnManager.getInstance().cancel();
		// Snapshot right after cancel; after 300 ms the log must be unchanged, ending in progress,
		// not OnDownloadComplete.
		List<String> messages = messages();
		Thread.sleep(300);

		assertEquals(messages, messages());
		assertTrue(messages.get(messages.size() - 1).startsWith("Logo.UpdateProgress("));
		assertTrue(target.length() < 64 << 20);
	}

	@Test
	public void reloadStartsTheActivityAgain() {
		// The activity's intent carries action game.START, which reload must start again.
		Activity activity = Robolectric.buildActivity(Activity.class, new Intent("game.START")).setup().get();

		LineCdnManager.reload(activity);

		assertEquals("game.START", shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals(Arrays.asList("Logo.OnLoadNextScene()"), messages());
	}
}
