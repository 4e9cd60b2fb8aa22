/*
 * Walks PermissionHelper through its explain dialog and its result callbacks for camera plus
 * storage, with camera already granted. Cancelling the dialog reports the missing permission
 * through onDeny without requesting anything. Confirming it requests only the missing permission.
 * Results for request code 1001 then map to granted, denied while a rationale may still be shown,
 * or the settings tip once no rationale is offered; other request codes add no call.
 */
package com.syvitia.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    private static final String[] WANTED = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final List<String> calls = new ArrayList<>();

    /**
     * Clicks a button on the most recent dialog, then idles the main looper so that the handler
     * posted by the click runs before the next step.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void explainsThenGrantsDeniesOrPointsToTheSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionHelper.DialogConfig config = new PermissionHelper.DialogConfig();
        config.setRequestDialogPositiveBtnText("Grant");
        config.setRequestDialogNegativeBtnText("Cancel");
        PermissionHelper helper = new PermissionHelper(activity, WANTED, new PermissionHelper.OnCallback() {
            public void onAndroidSDKUnderM() { calls.add("underM"); }
            public void onAllGrand() { calls.add("granted"); }
            public void onDeny(List<String> denied) { calls.add("denied " + denied); }
            public void onPermissionsSettingsTipDialog(List<String> denied) { calls.add("settings " + denied); }
        }, config);
        // Only camera is granted, so read-storage is the one the helper finds lacking.
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(true, helper.lacksPermissions());

        helper.requestPermissions();
        // Cancelling the explanation yields the first "denied" entry without any request.
        click(DialogInterface.BUTTON_NEGATIVE);
        helper.requestPermissions();
        click(DialogInterface.BUTTON_POSITIVE);
        // Only read-storage is requested; the camera permission already held is left out.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        helper.onRequestPermissionsResult(1001, WANTED, new int[] {granted, granted});
        // With a rationale still possible, a denial goes to onDeny; with the flag false, the same
        // denial goes to the settings tip.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WANTED[1], true);
        helper.onRequestPermissionsResult(1001, WANTED, new int[] {granted, denied});
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WANTED[1], false);
        helper.onRequestPermissionsResult(1001, WANTED, new int[] {granted, denied});
        // Request code 7 is not the helper's, so nothing is added to calls.
        helper.onRequestPermissionsResult(7, WANTED, new int[] {denied, denied});
        assertEquals("[denied [" + WANTED[1] + "], granted, denied [" + WANTED[1] + "], settings [" + WANTED[1] + "]]",
                calls.toString());
    }
}
