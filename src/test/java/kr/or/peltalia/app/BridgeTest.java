package kr.or.peltalia.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpServer;

import kr.or.peltalia.app.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    @Test
    public void devicePushTokenAndVersion() {
        MainActivity main = App.start();
        // A link with the app scheme is taken by the app, not loaded. The callback parameter names
        // the JavaScript function, and the expected answer joins status 0, the Firebase token and
        // the platform with @.
        assertTrue(App.link(main, "app://?role=device&method=push&callback=cbPush"));
        assertEquals("javascript:cbPush('0@" + FirebaseInstanceId.getInstance().getToken() + "@Android');", App.told(main));

        App.link(main, "app://?role=device&method=version&callback=cbVersion");
        assertEquals("javascript:cbVersion('1.0.1@2');", App.told(main));
    }

    @Test
    public void commonExternalOpensTheDecodedUrlAndAppexitEnds() {
        MainActivity main = App.start();
        // The url parameter arrives percent-encoded, and the test expects it decoded inside the
        // ACTION_VIEW intent, so %3F and %3D come back as ? and =.
        App.link(main, "app://?role=common&method=external&url=https%3A%2F%2Fexample.org%2Fa%3Fb%3D1");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.org/a?b=1"), view.getData());

        App.link(main, "app://?role=common&method=appexit");
        assertTrue(main.isFinishing());
    }

    @Test
    public void androidBridgeMessageBackCredentialsAndDownload() {
        MainActivity main = App.start();
        MainActivity.AndroidBridge bridge = App.android(main);

        bridge.sendMessage("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // Two history entries give the WebView somewhere to go back to; the test then expects
        // exactly one goBack call.
        shadowOf(App.web(main)).pushEntryToHistory("https://app.service.example");
        shadowOf(App.web(main)).pushEntryToHistory("https://app.service.example/second");
        bridge.goBack();
        assertEquals(1, shadowOf(App.web(main)).getGoBackInvocations());

        bridge.setId("kim", "pw1");
        assertEquals("kim", StringUtil.getAppPreferences(main, "User_ID"));
        assertEquals("pw1", StringUtil.getAppPreferences(main, "User_PW"));
        bridge.logout();
        // Logout leaves both keys as empty strings.
        assertEquals("", StringUtil.getAppPreferences(main, "User_ID"));
        assertEquals("", StringUtil.getAppPreferences(main, "User_PW"));

        // The download bridge method is expected to hand the url to the WebView to load.
        bridge.download("https://app.service.example/file.do?id=3");
        App.idle();
        assertEquals("https://app.service.example/file.do?id=3", shadowOf(App.web(main)).getLastLoadedUrl());
    }

    @Test
    public void pageDownloadSavesTheFileOneAtATime() throws Exception {
        // The server's handler waits on this latch, so the first download stays open while the
        // second request arrives.
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.txt", exchange -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            byte[] body = "contents".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            MainActivity main = App.start();
            DownloadListener listener = shadowOf(App.web(main)).getDownloadListener();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.txt";
            // Both calls carry the same url and file name, and the second comes while the first is
            // still blocked. The latest toast is expected to be the app's in-progress message.
            listener.onDownloadStart(url, "", "attachment; filename=a.txt", "text/plain", 8);
            listener.onDownloadStart(url, "", "attachment; filename=a.txt", "text/plain", 8);
            assertEquals("다운로드중입니다.", ShadowToast.getTextOfLatestToast());

            // Releasing the latch lets the server send the eight bytes of "contents", which match
            // the content length 8 passed to onDownloadStart.
            release.countDown();
            File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "a.txt");
            // The file is written on a background thread, so the test polls until it reaches eight
            // bytes.
            App.waitFor(() -> saved.length() == 8);
            assertEquals("contents", new String(Files.readAllBytes(saved.toPath())));
        } finally {
            // stop(0) closes the server at once, even when an assertion failed.
            server.stop(0);
        }
    }

    @Test
    public void fileChooserHandsTheChosenFileToThePage() {
        MainActivity main = App.start();
        WebView web = App.web(main);
        // A one-slot array lets the lambda keep what the page receives. It starts as an empty
        // array, not null, so the later assertNull proves that a cancel delivered null.
        Uri[][] received = new Uri[1][];
        received[0] = new Uri[0];

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> received[0] = uris, null);
        // Granting what the permission request asks for lets the app go on to start the chooser.
        App.answer(main, true);
        // 707 is REQUEST_FILE_CHOOSER, the request code that AbstractCommonActivity answers.
        assertEquals(707, shadowOf(main).getNextStartedActivityForResult().requestCode);
        Uri file = Uri.parse("content://media/external/images/media/7");
        // A picked file with RESULT_OK reaches the page as a one-element array.
        main.onActivityResult(707, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, received[0]);

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> received[0] = uris, null);
        // A cancel with no data reaches the new callback as null.
        main.onActivityResult(707, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }

    @Test
    public void newWindowStacksAndBackClosesItThenAsksToExit() {
        MainActivity main = App.start();
        WebView web = App.web(main);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();

        // onCreateWindow takes a Message whose obj is a WebViewTransport, and the app is expected
        // to put the new WebView into it.
        Message open = Message.obtain(new Handler(Looper.getMainLooper()));
        open.obj = web.new WebViewTransport();
        chrome.onCreateWindow(web, false, true, open);
        WebView window = App.web(main);
        assertEquals(window, ((WebView.WebViewTransport) open.obj).getWebView());
        // The new window sits on top of the first in the same container, which is why App.web
        // reads the last child.
        assertEquals(2, ((android.view.ViewGroup) window.getParent()).getChildCount());

        // The first back press closes the top window and leaves the first one showing.
        main.onBackPressed();
        assertEquals(web, App.web(main));

        // With one window left, back asks before exiting, and the dialog's positive button
        // finishes the activity.
        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("종료하시겠습니까?", shadowOf(exit).getMessage());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void pageClosesItsWindow() {
        MainActivity main = App.start();
        WebView web = App.web(main);
        Message open = Message.obtain(new Handler(Looper.getMainLooper()));
        open.obj = web.new WebViewTransport();
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, open);
        WebView window = App.web(main);

        // When the page closes its own window, that window is removed and the first WebView is on
        // top again.
        shadowOf(window).getWebChromeClient().onCloseWindow(window);
        assertEquals(web, App.web(main));
    }

    @Test
    public void jsAlertAndConfirmAnswerThePage() {
        MainActivity main = App.start();
        WebView web = App.web(main);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // JsResult needs a receiver for confirm and cancel. An empty one is enough, because the
        // test reads the outcome from the result and its shadow.
        JsResult alerted = new JsResult(r -> { });
        chrome.onJsAlert(web, "", "saved", alerted);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("saved", shadowOf(alert).getMessage());
        // The positive button confirms the alert, so getResult turns true.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertTrue(alerted.getResult());

        JsResult confirmed = new JsResult(r -> { });
        chrome.onJsConfirm(web, "", "delete?", confirmed);
        // The confirm dialog's negative button cancels the JsResult.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        App.idle();
        assertTrue(shadowOf(confirmed).wasCancelled());
    }

    @Test
    public void telSmsAndMailtoLinksOpenTheirApps() {
        MainActivity main = App.start();
        // tel: links are taken and turned into ACTION_DIAL with the same uri, which opens the
        // dialer with the number filled in and does not place the call.
        assertTrue(App.link(main, "tel:0212345678"));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:0212345678"), dial.getData());

        App.link(main, "sms:01012345678");
        assertEquals(Intent.ACTION_SENDTO, shadowOf(main).getNextStartedActivity().getAction());

        // The address before ? becomes the EXTRA_EMAIL array of an ACTION_SEND intent, and the
        // subject query parameter becomes EXTRA_SUBJECT.
        App.link(main, "mailto:help@example.org?subject=Login");
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"help@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Login", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void noNetworkStopsTheLinkWithADialog() {
        MainActivity main = App.start();
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the connectivity check finds the connection down.
        shadowOf(manager).setActiveNetworkInfo(null);

        // The link is expected to be taken, so the WebView doesn't load it, and a dialog explains
        // the lost network.
        assertTrue(App.link(main, "https://app.service.example/next"));
        assertEquals("네트워크 연결이 원활하지 않습니다.\n인터넷 연결을 확인하세요.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
