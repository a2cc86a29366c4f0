package jp.quameto.anitrip.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import app.model.Spot;
import backend.BackendServer;
import jp.quameto.anitrip.AppDriver;
import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.R;

/** J27: serial codes from a QR code (web hook) and from butaimeguri: links, and their answers. */
@RunWith(RobolectricTestRunner.class)
public class SerialCodeTest {
    /** A web hook as a QR code carries it; the stand-in plays its host through the proxy setting. */
    private static final String HOOK = "http://barcode.butaimeguri.com/japan";

    private BackendServer server;

    @Before
    public void startServer() {
        server = AppDriver.startServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // the device's back camera, which the reader may use
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    @Test
    public void qrCodeOfWebHookPresentsItems() throws Exception {
        AppDriver.signIn();
        Activity top = AppDriver.start();
        AppDriver.forgetStarted();
        AppDriver.click(top, R.id.toolboxQrCodeButton);
        Intent qr = AppDriver.waitForStarted();
        QrCodeReaderActivity reader = AppDriver.launch(QrCodeReaderActivity.class, qr);

        scan(reader, HOOK + "?id=1&code=PRESENT-0001");
        AppDriver.waitForText(reader, "港町フレーム");
        AppDriver.waitForText(reader, "公開放送チケット");
        // a tap on the dialog's header row leaves it as it is
        ListView list = (ListView) AppDriver.find(reader, R.id.serialcodeListView);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppDriver.waitForText(reader, "港町フレーム");
        // the code is now used up at the stand-in
        UrlSchemeActivity again = link("butaimeguri://app/present/?id=1&code=PRESENT-0001");
        AppDriver.waitForText(again, "This code has already been used.");
    }

    @Test
    public void linkActionsOpenTheirScreens() {
        AppDriver.signIn();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("butaimeguri://app/information/?id=2&code=INFO-0001"));
        assertEquals(UrlSchemeActivity.class.getName(),
                AppDriver.app().getPackageManager().resolveActivity(view, 0).activityInfo.name);

        AppDriver.waitForText(link("butaimeguri://app/information/?id=2&code=INFO-0001"), "書店でこの画面を見せてください。");

        Intent scene = opened("butaimeguri://app/checkin/?id=3&code=CHECKIN-0001");
        assertEquals(SceneDetailActivity.class.getName(), scene.getComponent().getClassName());
        assertEquals("商店街の書店", ((Spot) scene.getSerializableExtra("SPOT_DATA")).getName());

        Intent web = opened("butaimeguri://app/internal-web/?id=4&code=WEB-IN-0001");
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ButaimeguriApplication.getBaseApiUrl() + "portal/topic/501", web.getStringExtra("URL"));

        Intent external = opened("butaimeguri://app/external-web/?id=5&code=WEB-EX-0001");
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(ButaimeguriApplication.getBaseApiUrl() + "portal/news/403", external.getDataString());
    }

    @Test
    public void wrongCodesLinksAndPlainUrlsShowWhatTheCodeShows() throws Exception {
        // no stored user: the link goes to the start
        assertEquals(StartupActivity.class.getName(),
                opened("butaimeguri://app/present/?id=1&code=PRESENT-0001").getComponent().getClassName());
        assertEquals("Please sign up first.", ShadowToast.getTextOfLatestToast());

        AppDriver.signIn();
        AppDriver.waitForText(link("butaimeguri://app/present/?id=1&code=NO-SUCH-CODE"), "This code is not valid.");
        AppDriver.waitForText(link("butaimeguri://app/present/?id=1&code=PRESENT-OLD"), "This code has expired.");
        // an empty code and an unknown action are refused
        AppDriver.waitForText(link("butaimeguri://app/present/?id=1"), "This link is not valid.");
        AppDriver.waitForText(link("butaimeguri://app/dance/?id=2&code=INFO-0001"), "This link is not valid.");

        // a QR code that is no web hook opens as a plain URL
        QrCodeReaderActivity reader = AppDriver.launch(QrCodeReaderActivity.class);
        AppDriver.forgetStarted();
        scan(reader, "http://example.org/page");
        Intent open = AppDriver.waitForStarted();
        assertEquals(QrCodeOpenUrlActivity.class.getName(), open.getComponent().getClassName());
        AppDriver.waitForText(AppDriver.launch(QrCodeOpenUrlActivity.class, open), "http://example.org/page");

        // paused and resumed without a stop (a dialog over it), the reader still scans
        QrCodeReaderActivity resumed = Robolectric.buildActivity(QrCodeReaderActivity.class).setup().pause().resume().get();
        AppDriver.forgetStarted();
        scan(resumed, "http://example.org/page");
        assertEquals(QrCodeOpenUrlActivity.class.getName(), AppDriver.waitForStarted().getComponent().getClassName());
    }

    /** Opens a butaimeguri: link as the system does for the registered scheme. */
    private static UrlSchemeActivity link(String url) {
        return AppDriver.launch(UrlSchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(AppDriver.app(), UrlSchemeActivity.class));
    }

    /** The screen a link opens, once the stand-in's answer has arrived. */
    private static Intent opened(String url) {
        AppDriver.forgetStarted();
        link(url);
        return AppDriver.waitForStarted();
    }

    /** Shows the QR code to the reader's camera (Robolectric's), as a preview frame. */
    private static void scan(QrCodeReaderActivity reader, String text) throws Exception {
        ViewGroup area = reader.findViewById(R.id.layoutQrPreviewArea);
        ShadowSurfaceView surface = Shadow.extract((SurfaceView) area.getChildAt(0));
        surface.getFakeSurfaceHolder().emitSurfaceChanged(ImageFormat.NV21, 320, 240);
        Field field = QrCodeReaderActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(reader);
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
        AppDriver.idle();
        // the reader submits the hook a second after the scan
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** An NV21 frame: the QR code dark on light in the luminance plane. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        int side = Math.min(width, height) - 20;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] data = new byte[width * height * 3 / 2];
        Arrays.fill(data, (byte) 128);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean dark = x >= left && y >= top && x < left + side && y < top + side && matrix.get(x - left, y - top);
                data[y * width + x] = (byte) (dark ? 16 : 235);
            }
        }
        return data;
    }

}
