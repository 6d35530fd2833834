package com.welrerio.ge.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talderex.block.puzzles.R;
import com.welrerio.ge.down.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** The download screen against a loopback HTTP server, started the way a user starts it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreenTest {
	/**
	 * JUnit creates a new instance for each test, so this holds the timeout as it was before the
	 * test changed it.
	 */
	private final int defaultTimeOut = DownloadScheduler.responseTimeOut;
	private HttpServer server;
	private ExecutorService serverThreads;
	private ServiceController<DownService> serviceController;
	private MainActivity activity;

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system pick a free port, which download reads back from getAddress.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		// Handlers run on these threads, and shutdownNow in tearDown interrupts any that are
		// sleeping, which then return early.
		serverThreads = Executors.newCachedThreadPool();
		server.setExecutor(serverThreads);
		server.start();
		serviceController = Robolectric.buildService(DownService.class).create();
		DownService service = serviceController.get();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownService.class), service.onBind(null));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the main-looper work posted while the service and activity were set up, before a
		// test starts clicking.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		DownloadScheduler.responseTimeOut = defaultTimeOut;
		serviceController.destroy();
		server.stop(0);
		serverThreads.shutdownNow();
	}

	@Test(timeout = 30000)
	public void downloadWritesTheFileAndShowsFullProgress() throws Exception {
		// 300000 random bytes, with the matching MD5 sent as Content-MD5.
		byte[] body = randomBytes(300000);
		serve(body, md5Hex(body), 0);
		download("data.bin");
		waitForMessage("Download finished");
		assertArrayEquals(body, Files.readAllBytes(new File(activity.getFilesDir(), "data.bin").toPath()));
		assertEquals(100, ((ProgressBar) activity.findViewById(R.id.downProgressBar)).getProgress());
		assertTrue(((TextView) activity.findViewById(R.id.downSpeed_textView)).getText().toString().endsWith("/s"));
		// The download must not create a Document entry in the app's data directory, the parent of
		// filesDir.
		assertFalse(new File(activity.getFilesDir().getParentFile(), "Document").exists());
	}

	@Test(timeout = 30000)
	public void brokenDownloadResumesFromTheFileLength() throws Exception {
		final byte[] body = randomBytes(200000);
		final String md5 = md5Hex(body);
		final StringBuffer ranges = new StringBuffer();
		server.createContext("/broken", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The first request carries no Range header; the resumed one asks for
				// "bytes=100000-".
				String range = exchange.getRequestHeaders().getFirst("Range");
				ranges.append(range).append(';');
				try {
					if (range == null) {
						// Sends the first half, then breaks the connection.
						exchange.getResponseHeaders().set("Content-MD5", md5);
						exchange.sendResponseHeaders(200, body.length);
						// Promises the full length but writes only half, so closing the exchange
						// cuts the response short.
						exchange.getResponseBody().write(body, 0, body.length / 2);
						exchange.getResponseBody().flush();
					} else {
						// Stripping non-digits turns "bytes=100000-" into 100000, which only works
						// for an open-ended range.
						int from = Integer.parseInt(range.replaceAll("[^0-9]", ""));
						exchange.sendResponseHeaders(206, body.length - from);
						exchange.getResponseBody().write(body, from, body.length - from);
					}
				} finally {
					exchange.close();
				}
			}
		});
		download("resumed.bin", "/broken");
		waitForMessage("Download finished");
		// Appending a null String gives "null", so exactly two requests are expected: the first
		// without a range, the second from 100000, the length of the partial file.
		assertEquals("null;bytes=" + body.length / 2 + "-;", ranges.toString());
		assertArrayEquals(body, Files.readAllBytes(new File(activity.getFilesDir(), "resumed.bin").toPath()));
	}

	@Test(timeout = 30000)
	public void wrongMd5IsReportedAsError() throws Exception {
		// A well-formed MD5 that does not match the body.
		serve(randomBytes(5000), "0123456789abcdef0123456789abcdef", 0);
		download("bad.bin");
		waitForMessage("Download error " + OnDownListener.ERROR_MD5);
		assertFalse(message().contains("Download finished"));
	}

	@Test(timeout = 30000)
	public void lateServerIsRetriedThenReportedAsError5() throws Exception {
		// With a 300 ms timeout and a 1500 ms server delay, every attempt times out before any
		// headers arrive.
		DownloadScheduler.responseTimeOut = 300;
		AtomicInteger requests = serve(randomBytes(100), null, 1500);
		download("late.bin");
		waitForMessage("Download error 5");
		// The handler counts a request on arrival, before its delay, so this counts every attempt.
		assertEquals(DownloadScheduler.MAX_REQUEST_NUM, requests.get());
		assertFalse(message().contains("Download started"));
	}

	@Test(timeout = 30000)
	public void cancelStopsARunningDownload() throws Exception {
		final AtomicInteger sent = new AtomicInteger();
		server.createContext("/slow", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Promises a million bytes at 1000 per 20 ms, so a full transfer would take over
				// 20 s, and the cancel comes long before that.
				exchange.sendResponseHeaders(200, 1000000);
				OutputStream out = exchange.getResponseBody();
				try {
					for (int i = 0; i < 1000; i++) {
						out.write(new byte[1000]);
						out.flush();
						sent.addAndGet(1000);
						Thread.sleep(20);
					}
				} catch (InterruptedException e) {
					return;
				} finally {
					exchange.close();
				}
			}
		});
		download("slow.bin", "/slow");
		waitForMessage("Download started");
		activity.findViewById(R.id.cancelButton).performClick();
		waitForMessage("Download cancelled");
		// Cancelling removes the partial file, and the bar stays below 100.
		assertFalse(new File(activity.getFilesDir(), "slow.bin").exists());
		assertTrue(sent.get() < 1000000);
		assertTrue(((ProgressBar) activity.findViewById(R.id.downProgressBar)).getProgress() < 100);
	}

	@Test(timeout = 30000)
	public void emptyUrlStartsNothing() throws Exception {
		AtomicInteger requests = serve(randomBytes(10), null, 0);
		((EditText) activity.findViewById(R.id.nameEditText)).setText("x.bin");
		activity.findViewById(R.id.downButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(message().contains("URL"));
		// No task was ever submitted to the service's thread pool.
		assertEquals(0, serviceController.get().threadPoolExecutor.getTaskCount());
		assertEquals(0, requests.get());
		assertFalse(new File(activity.getFilesDir(), "x.bin").exists());
	}

	/** Serves body at /file after delay ms, with the Content-MD5 md5 if not null; counts the requests. */
	private AtomicInteger serve(final byte[] body, final String md5, final long delay) {
		final AtomicInteger requests = new AtomicInteger();
		server.createContext("/file", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				requests.incrementAndGet();
				try {
					// Sleeping before the headers leaves the client with no response for delay ms.
					Thread.sleep(delay);
					if (md5 != null) {
						exchange.getResponseHeaders().set("Content-MD5", md5);
					}
					exchange.sendResponseHeaders(200, body.length);
					exchange.getResponseBody().write(body);
				} catch (InterruptedException e) {
					return;
				} finally {
					exchange.close();
				}
			}
		});
		return requests;
	}

	private void download(String name) {
		download(name, "/file");
	}

	private void download(String name, String path) {
		((EditText) activity.findViewById(R.id.downEditText)).setText("http://127.0.0.1:" + server.getAddress().getPort() + path);
		((EditText) activity.findViewById(R.id.nameEditText)).setText(name);
		activity.findViewById(R.id.downButton).performClick();
	}

	private String message() {
		return ((TextView) activity.findViewById(R.id.downtip_textView)).getText().toString();
	}

	/**
	 * Has no limit of its own; the test's 30 s timeout ends the loop if the text never appears.
	 */
	private void waitForMessage(String text) throws InterruptedException {
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (message().contains(text)) {
				return;
			}
			Thread.sleep(20);
		}
	}

	private static byte[] randomBytes(int size) {
		byte[] bytes = new byte[size];
		// Seeding with the size gives the same bytes for the same size on every run.
		new Random(size).nextBytes(bytes);
		return bytes;
	}

	private static String md5Hex(byte[] bytes) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
			// b & 0xff turns the signed byte into 0 to 255, written as two lowercase hex digits.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
