/*
 * Runs the QR scanner activity the way the controller launches it. start() hands the host activity
 * and a listener to the controller, captures the intent it starts, and builds the scanner from
 * that intent, so every test goes through the controller's launch path. Results and cancel codes
 * collect in got in the order they arrive. The first test toggles the flash by click and by
 * broadcast, then closes the scanner three ways: the close button and back each give cancel code
 * 1, and the ACTION_CLOSE broadcast gives 2. The second test writes a generated QR code image to
 * the pictures directory, picks it through the photo selector and hands the picker's result back
 * to the scanner.
 */
package com.syvitia.sdk.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.photoselector.ui.PhotoSelectorActivity;
import com.syvitia.sdk.R;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IGGQRCodeScannerTest {
    /**
     * Holds result texts (String) and cancel codes (Integer) mixed together, compared as one list.
     */
    private final List<Object> got = new ArrayList<>();
    private Activity host;

    @Before
    public void setUp() {
        // Camera and storage permissions are granted before any activity starts, so the scanner
        // and the picker run with them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup() takes the host through create, start and resume, so it can start activities.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ActivityController<IGGQRCodeScannerActivity> start() {
        IGGQRCodeScannerController.sharedInstance().start(host, new IGGQRCodeScannerConfig(),
                new IGGQRCodeScannerController.QRCodeResultListener() {
                    public void onResult(String text) { got.add(text); }
                    public void onCancel(int code) { got.add(code); }
                });
        // Takes the intent the controller started from the host and checks that it targets the
        // scanner.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(IGGQRCodeScannerActivity.class.getName(), intent.getComponent().getClassName());
        // Building from that same intent lets the extras set by the controller reach the scanner.
        return Robolectric.buildActivity(IGGQRCodeScannerActivity.class, intent).setup();
    }

    private static void broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        // sendBroadcast only queues delivery; idling the main looper delivers it before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void closed(ActivityController<IGGQRCodeScannerActivity> scanner) {
        // Closing only marks the scanner as finishing; the lifecycle is then driven to destroy by
        // hand, so the old scanner is gone before the next start().
        assertTrue(scanner.get().isFinishing());
        scanner.pause().stop().destroy();
    }

    @Test
    public void flashTogglesAndCloseOrBackCancelWithOneTheBroadcastWithTwo() {
        ActivityController<IGGQRCodeScannerActivity> scanner = start();
        CheckedTextView flash = scanner.get().findViewById(R.id.tv_toggle_flash);
        flash.performClick();
        assertTrue(flash.isChecked());
        // The broadcast flips the flash back, so the checked state returns to false.
        broadcast(IGGQRCodeScannerActivity.ACTION_TOGGLEFLASH);
        assertFalse(flash.isChecked());
        scanner.get().findViewById(R.id.tv_close).performClick();
        closed(scanner);
        scanner = start();
        scanner.get().onBackPressed();
        closed(scanner);
        scanner = start();
        broadcast(IGGQRCodeScannerActivity.ACTION_CLOSE);
        closed(scanner);
        // Close button and back each gave 1, and the close broadcast gave 2, in that order.
        assertEquals(Arrays.asList(1, 1, 2), got);
    }

    @Test
    public void aPickedPhotoIsDecodedToItsText() throws Exception {
        BitMatrix code = new QRCodeWriter().encode("igg://login?session=42", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        // Covers all 200 × 200 = 40000 pixels, with i % 200 as x and i / 200 as y (for example i =
        // 401 is pixel 1,2). Set modules become black (0) and the rest white (-1, all bits set).
        for (int i = 0; i < 40000; i++) {
            image.setRGB(i % 200, i / 200, code.get(i % 200, i / 200) ? 0 : -1);
        }
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The directory may not exist in the test's storage yet, and ImageIO.write needs it.
        pictures.mkdirs();
        ImageIO.write(image, "png", new File(pictures, "code.png"));

        IGGQRCodeScannerActivity scanner = start().get();
        scanner.findViewById(R.id.tv_open_photo_picker).performClick();
        // The picker button starts the photo selector for a result; its intent is taken here to
        // build the picker.
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        PhotoSelectorActivity picker = Robolectric.buildActivity(PhotoSelectorActivity.class, pick.intent).setup().get();
        // The content view's first child is taken as the picker's list, and clicking item 0
        // selects the written picture.
        shadowOf((ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(0);
        // Robolectric does not pass results between separately built activities, so the picker's
        // result code and intent are handed to the scanner by hand.
        shadowOf(scanner).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(Arrays.asList("igg://login?session=42"), got);
    }
}
