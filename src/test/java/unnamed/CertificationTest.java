/*
 * Follows a page's sendCertification call through MainActivity. Without write-storage permission
 * it asks under request code 1001 and shows nothing until a grant arrives. With permission, a
 * certification dialog shows the week, nickname, pick line, today's date and a photo fetched from
 * a local BackendServer. Completing the dialog saves a PNG capture to Pictures when the gallery
 * box is ticked; when Band text is given, it shares the capture to the BAND package or opens that
 * package's market page. setUp serves a W×H PNG, puts Pictures under the external storage root and
 * clears FileProvider's root cache before building MainActivity.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.rallator.trotpick.R;
import com.rallator.trotpick.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import backend.BackendServer;

/** A page's sendCertification -> storage permission -> CertificationDialog -> gallery / Band. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {
    /**
     * PHOTO is the served path; BAND is the package the share targets and the market page names.
     */
    static final String BAND = "com.nhn.android.band", PHOTO = "/certification/photo.png";
    /**
     * Uncommon sizes, so a bitmap measuring 37x23 can only be the served image.
     */
    static final int W = 37, H = 23;
    final Application app = RuntimeEnvironment.getApplication();
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank RGB image is encoded with the JVM's ImageIO, since the server side runs outside
        // Android.
        ImageIO.write(new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB), "png", png);
        BackendServer.route(PHOTO, ex -> {
            // The exact byte count is sent before the body, and close ends the exchange, so the
            // client sees a complete response.
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        BackendServer.start();
        // As on a device, Pictures lies under the external storage root; FileProvider caches each test's old root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Same cache as in the store tests; it is cleared after Pictures moves so roots are
        // rebuilt for this test.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        launcher.AppLauncher.createProviders();
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
        // Glide keeps a process-wide instance; tearing it down keeps loads from one test out of
        // the next.
        Glide.tearDown();
        org.koin.core.context.GlobalContext.INSTANCE.stopKoin();
    }

    /** Calls the bridge from another thread, as the page's JavaBridge thread does. */
    void send(String json) throws Exception {
        JavascriptBridge bridge = (JavascriptBridge) shadowOf((android.webkit.WebView) main.findViewById(R.id.webview_view_web))
                .getJavascriptInterface("trotpick_bridge");
        // Runs off the main thread, as the page's JavaBridge thread does; join plus idle lets the
        // posted UI work run.
        Thread page = new Thread(() -> bridge.sendCertification(json));
        page.start();
        page.join();
        idle();
    }

    static String json(String nickName) {
        String photo = URI.create(System.getProperty("getRealApiUrl")).resolve(PHOTO).toString();
        return "{\"data\":{\"week\":\"3주차\",\"photoUrl\":\"" + photo + "\",\"nickName\":\"" + nickName
                + "\",\"picktrot\":\"임영웅\",\"pickcnt\":\"12\"}}";
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, sleeping 10 ms each time (about 5 seconds), idling the looper so
        // Glide's main-thread callbacks can run; the final assert fails the test on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) { idle(); Thread.sleep(10); }
        assertTrue(done.getAsBoolean());
    }

    void grant() { shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE); }

    static Dialog shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so null means nothing is on screen.
        return d != null && d.isShowing() ? d : null;
    }

    static String text(Dialog d, int id) { return ((TextView) d.findViewById(id)).getText().toString(); }

    /** Ticks the boxes, types the Band text and taps complete. */
    static void complete(Dialog d, boolean gallery, String band) {
        ((CheckBox) d.findViewById(R.id.dialog_certification_chk_gallery)).setChecked(gallery);
        ((CheckBox) d.findViewById(R.id.dialog_certification_chk_band)).setChecked(band != null);
        // Band text is typed only when the Band box is ticked.
        if (band != null) ((EditText) d.findViewById(R.id.dialog_certification_edit)).setText(band);
        d.findViewById(R.id.dialog_certification_btn_complete).performClick();
        idle();
    }

    static File[] captures() {
        // Only files named trotpick-, eight digits, an underscore, six digits and .png count as
        // captures.
        File[] f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .listFiles((dir, name) -> name.matches("trotpick-\\d{8}_\\d{6}\\.png"));
        // listFiles gives null when the directory does not exist yet, which counts as no captures.
        return f == null ? new File[0] : f;
    }

    @Test
    public void pageCertificationShowsTheServedPhotoAndSavesTheCaptureToTheGallery() throws Exception {
        grant();
        send(json("트롯러버"));
        Dialog d = shown();
        // Permission was already granted, so nothing is requested and the dialog opens at once.
        assertNull(shadowOf(main).getLastRequestedPermission());
        assertEquals("3주차", text(d, R.id.dialog_certification_text_week));
        assertEquals("트롯러버", text(d, R.id.dialog_certification_text_nickname));
        // The pick line joins picktrot and pickcnt from the JSON.
        assertEquals("임영웅에게 12픽", text(d, R.id.dialog_certification_text_pickcnt));
        // Today's date in the same pattern, so the test depends on the test clock's current day.
        assertEquals(new SimpleDateFormat("yyyy년 MM월 dd일").format(new Date()), text(d, R.id.dialog_certification_text_date));
        ImageView photo = d.findViewById(R.id.dialog_certification_img_photo);
        // Glide fills the image asynchronously after the dialog shows.
        await(() -> photo.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(W + "x" + H, bitmap.getWidth() + "x" + bitmap.getHeight());

        // Gallery only: one non-empty capture and a success toast, nothing started, and the dialog
        // closes.
        complete(d, true, null);
        assertEquals(1, captures().length);
        assertTrue(captures()[0].length() > 0);
        assertEquals(app.getString(R.string.str_capture_save_success), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(d.isShowing());
    }

    @Test
    public void withoutStoragePermissionTheDialogWaitsForTheGrantAndNothingCheckedSavesNothing() throws Exception {
        send(json("a"));
        assertNull(shown());
        assertEquals(1001, shadowOf(main).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // A denial leaves the dialog unshown, but the request's data stays pending.
        main.onRequestPermissionsResult(1001, asked, new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        assertNull(shown());

        grant();
        // The later grant shows the dialog with the data from the earlier call.
        main.onRequestPermissionsResult(1001, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        Dialog d = shown();
        assertEquals("a", text(d, R.id.dialog_certification_text_nickname));
        // Nothing ticked: no file and no toast, but the dialog still closes.
        complete(d, false, null);
        assertEquals(0, captures().length);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(d.isShowing());
    }

    @Test
    public void bandTextSharesTheCaptureToBandOrOpensItsStorePage() throws Exception {
        grant();
        send(json("a"));
        // Band text alone still saves a capture, and the toast confirms it; with the BAND package
        // not installed, its market page opens instead.
        complete(shown(), false, "우리 영웅 응원해요");
        assertEquals(app.getString(R.string.str_capture_save_success), ShadowToast.getTextOfLatestToast());
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + BAND, store.getDataString());

        ComponentName band = new ComponentName(BAND, BAND + ".Main");
        // Registering an activity with a MAIN/LAUNCHER filter makes a launcher query for the BAND
        // package find something, so the share path is taken.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(band);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(band, launcher);
        send(json("a"));
        complete(shown(), false, "우리 영웅 응원해요");
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(BAND, share.getPackage());
        assertEquals("image/*", share.getType());
        assertEquals("우리 영웅 응원해요", share.getStringExtra(Intent.EXTRA_TEXT));
        // The capture travels as a content Uri from the app's fileprovider authority; its last
        // segment names a file in the capture directory.
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.rallator.trotpick.fileprovider", image.getAuthority());
        assertTrue(new File(captures()[0].getParentFile(), image.getLastPathSegment()).exists());
        // The read grant lets the receiving app open the content Uri.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void badJsonShowsTheDataFailToastAndNoDialog() throws Exception {
        grant();
        // Truncated JSON fails to parse: only the data-fail toast appears.
        send("{\"data\":");
        assertEquals(app.getString(R.string.str_certification_data_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shown());
    }
}
