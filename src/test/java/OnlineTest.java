/*
 * Drives the online store screens under Robolectric against a local HTTP server serving
 * stubs/files. The server starts once per class on a free port, and before each test the JVM's
 * HTTP proxy settings point at it, so the app's fixed files.example:88 addresses reach it
 * unchanged. Tab activities are built from the intent their tab in Online_Tab carries, and waitFor
 * lets background threads finish while running main-looper callbacks. Downloads are checked
 * through the files they leave under external storage, and the two fetch threads are run directly
 * so their result strings can be asserted.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;

import com.sun.net.httpserver.HttpServer;
import com.welnonia.camera.R;
import com.welnonia.online.FileHttpThread;
import com.welnonia.online.HttpThread;
import com.welnonia.online.Online_Tab;
import com.welnonia.online.Online_font;
import com.welnonia.online.Online_frame;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app's jobs under Robolectric, against the stand-in server in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

	/**
	 * A relative path, so tests must run with the project root as the working directory.
	 */
	static final File FILES = new File("stubs/files");
	static HttpServer server;
	String result;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port; pointAtServer reads the chosen one back.
		server = FileServer.start(0, FILES);
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void pointAtServer() {
		// Every http URL goes to the proxy, which receives the full URL with Host
		// files.example:88. The server builds list links from that Host, so the picture URLs it
		// returns also come back through here.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static Intent tabIntent(String tag) {
		Online_Tab tabs = Robolectric.buildActivity(Online_Tab.class).setup().get();
		TabHost.TabSpec spec = shadowOf(tabs.getTabHost()).getSpecByTag(tag);
		return shadowOf(spec).getContentAsIntent();
	}

	static <T extends Activity> GridView startTab(Class<T> cls, String tag) throws InterruptedException {
		GridView grid = Robolectric.buildActivity(cls, tabIntent(tag)).setup().get()
				.findViewById(R.id.onlinegrid);
		waitFor(() -> grid.getChildCount() > 0);
		return grid;
	}

	static Button button(GridView grid, int i) {
		return (Button) grid.getChildAt(i).findViewById(R.id.toDownload);
	}

	/**
	 * Polls at most 100 times with 50 ms sleeps, about 5 s in all. Each round idles the main
	 * looper so callbacks posted from worker threads run. On timeout the final assert fails the
	 * test.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static File stored(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	@Test
	public void storeScreenHasFontAndFrameTabs() {
		Online_Tab tabs = Robolectric.buildActivity(Online_Tab.class).setup().get();
		String[] tags = { "font", "frame" };
		int[] icons = { R.drawable.online_pendant_press, R.drawable.online_frame_press };
		Class<?>[] contents = { Online_font.class, Online_frame.class };
		for (int i = 0; i < 2; i++) {
			TabHost.TabSpec spec = shadowOf(tabs.getTabHost()).getSpecByTag(tags[i]);
			ImageView icon = shadowOf(spec).getIndicatorAsView().findViewById(R.id.tab_img);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			assertEquals(contents[i].getName(),
					shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
	}

	@Test
	public void pendantListMarksStoredOnes() throws Exception {
		// Pre-stores p2.png; the list is sorted, so p1 is cell 0 (downloadable) and p2 is cell 1
		// (already stored).
		stored("Sign_Camera/pendant").mkdirs();
		Files.copy(new File(FILES, "pendant/p2.png").toPath(), stored("Sign_Camera/pendant/p2.png").toPath());
		GridView grid = startTab(Online_font.class, "font");
		assertEquals(2, grid.getChildCount());
		assertEquals("下载", button(grid, 0).getText().toString());
		assertTrue(button(grid, 0).isEnabled());
		assertEquals("已下载", button(grid, 1).getText().toString());
		assertFalse(button(grid, 1).isEnabled());
	}

	@Test
	public void pendantPicturesReplaceThePlaceholder() throws Exception {
		// Only create() runs, so the adapter can be filled while the grid has no laid-out
		// children; getView is called directly to see the placeholder before any picture has
		// arrived.
		ActivityController<Online_font> font = Robolectric.buildActivity(Online_font.class, tabIntent("font")).create();
		GridView grid = font.get().findViewById(R.id.onlinegrid);
		waitFor(() -> grid.getAdapter().getCount() > 0);
		ImageView first = grid.getAdapter().getView(0, null, grid).findViewById(R.id.OnlineImageView);
		assertEquals(R.drawable.add, shadowOf(first.getDrawable()).getCreatedFromResId());
		// Only once the grid is visible are its children laid out, and the test expects the
		// picture to replace the placeholder there.
		font.start().resume().visible();
		ImageView picture = grid.getChildAt(0).findViewById(R.id.OnlineImageView);
		// the served pictures are 32 px wide, the placeholder 48
		waitFor(() -> picture.getDrawable().getIntrinsicWidth() == 32);
		// loaded once: a new cell gets the picture at once
		View cell = grid.getAdapter().getView(0, null, grid);
		ImageView again = cell.findViewById(R.id.OnlineImageView);
		assertEquals(32, again.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void listErrorShowsToast() throws Exception {
		// A bare socket takes the proxy's place so the test controls when, and what, the app
		// receives. The accept timeout of 10 s fails the test instead of hanging if no request
		// arrives.
		try (ServerSocket slow = new ServerSocket(0)) {
			slow.setSoTimeout(10000);
			System.setProperty("http.proxyPort", "" + slow.getLocalPort());
			GridView grid = Robolectric.buildActivity(Online_font.class, tabIntent("font")).setup().get()
					.findViewById(R.id.onlinegrid);
			// the screen is up before the server answers
			assertEquals(0, grid.getChildCount());
			assertNull(ShadowToast.getLatestToast());
			try (Socket request = slow.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream()));
				// Reads request header lines up to the blank line that ends them, then answers 404
				// with no body.
				while (!in.readLine().isEmpty()) {
				}
				request.getOutputStream().write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes());
			}
			waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals("出错", ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * Clicks cell 0's button, waits for its label to change and checks the saved file starts with
	 * the PNG signature 0x89 'P' 'N' 'G'.
	 */
	static void downloadsFirst(GridView grid, String file) throws Exception {
		button(grid, 0).performClick();
		waitFor(() -> "已下载".equals(button(grid, 0).getText().toString()));
		assertFalse(button(grid, 0).isEnabled());
		byte[] png = Files.readAllBytes(stored(file).toPath());
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4));
	}

	@Test
	public void pendantDownloadSavesPng() throws Exception {
		downloadsFirst(startTab(Online_font.class, "font"), "Sign_Camera/pendant/p1.png");
	}

	@Test
	public void frameTabListsAndDownloadsFrames() throws Exception {
		GridView grid = startTab(Online_frame.class, "frame");
		// The frame folder holds a single file, so exactly one cell.
		assertEquals(1, grid.getChildCount());
		downloadsFirst(grid, "Sign_Camera/frame/f1.png");
	}

	@Test
	public void fontFileIsSavedOrFails() throws Exception {
		// run() rather than start() executes on the test thread, so result is set before the
		// asserts. Success reports "ok|" plus the saved path. An unparsable URL reports a string
		// starting "f:".
		new FileHttpThread(r -> result = r, "http://files.example:88/font/sample.txt").run();
		File saved = stored("Sign_Camera/font/sample.txt");
		assertEquals("ok|" + saved.getPath(), result);
		assertArrayEquals(Files.readAllBytes(new File(FILES, "font/sample.txt").toPath()),
				Files.readAllBytes(saved.toPath()));
		new FileHttpThread(r -> result = r, "nonsense").run();
		assertTrue(result.startsWith("f:"));
	}

	@Test
	public void textFetchAnswersBodyOrFails() throws Exception {
		// image_url carries files.example:88 because the server echoes the Host header the proxy
		// forwarded.
		new HttpThread(r -> result = r, "http://files.example:88/m/select_sign_frame.jsp").run();
		assertEquals("http://files.example:88/frame/f1.png",
				new JSONArray(result).getJSONObject(0).getString("image_url"));
		// A missing file gets a 404 from the server, which the thread reports as an "f:" result.
		new HttpThread(r -> result = r, "http://files.example:88/none.txt").run();
		assertTrue(result.startsWith("f:"));
	}
}
