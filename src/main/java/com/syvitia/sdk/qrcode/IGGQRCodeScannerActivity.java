/*
 * Hosts a ZXing camera scanner in a full-screen activity, set up from a serializable config passed
 * in the launching intent. On each start, PermissionHelper checks for camera and storage
 * permissions: if they are granted the scanner starts at once, otherwise it starts from the
 * onAllGrand callback after the user grants them. Decoded text and cancellations go to the
 * listener held by the IGGQRCodeScannerController singleton. Close and flash commands come from
 * the on-screen buttons or from app broadcasts, and a photo chosen in a picker can be decoded
 * instead of a camera frame. onStop stops the camera and unregisters the broadcast receiver that
 * the start path registered.
 */
package com.syvitia.sdk.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.syvitia.sdk.R;
import com.syvitia.util.LogUtils;
import com.syvitia.util.PermissionHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class IGGQRCodeScannerActivity extends Activity implements ZXingScannerView.ResultHandler, View.OnClickListener, PermissionHelper.OnCallback {
    /**
     * Intent extra key under which the launcher passes an IGGQRCodeScannerConfig; without it the
     * view keeps its default border and panel.
     */
    public final static String SCANNER_CONFIG_PARAM = "scanner_config";

    /**
     * Broadcast action strings other code can send to control an open scanner; they only take
     * effect while the receiver registered in startScanner is active.
     */
    public static final String ACTION_CLOSE = "close";
    public static final String ACTION_TOGGLEFLASH = "toggleflash";
    public static final String ACTION_DECODEBITMAP = "decodebitmap";

    private static final String TAG = "QRCodeScannerActivity";
    private ZXingScannerView scannerView;
    private TextView close, openPhotoPicker, toggleFlash;
    private IGGQRCodeScannerConfig configure;
    private OperationMessageReceiver operationMessageReceiver;
    private RelativeLayout operationPanel;
    private PermissionHelper permissionHelper;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_qrcode_scanner);

        configure = (IGGQRCodeScannerConfig) getIntent().getSerializableExtra(SCANNER_CONFIG_PARAM);

        ViewGroup contentFrame = findViewById(R.id.content_frame);
        scannerView = new ZXingScannerView(this);
        if (configure != null) {
            // Applies the configured border margin and color to the scan frame before the view is
            // added to the screen.
            scannerView.init(configure.borderMargin, configure.borderColor);
        }
        contentFrame.addView(scannerView);

        operationPanel = findViewById(R.id.rl_operation_panel);
        // A nonzero layoutId replaces the default operation panel. The new layout must still
        // contain views with ids tv_close, tv_open_photo_picker and tv_toggle_flash, because the
        // lookups below set click listeners on them.
        if (configure != null && configure.layoutId != 0) {
            operationPanel.removeAllViews();
            operationPanel.addView(LayoutInflater.from(this).inflate(configure.layoutId, null));
        }

        close = findViewById(R.id.tv_close);
        openPhotoPicker = findViewById(R.id.tv_open_photo_picker);
        toggleFlash = findViewById(R.id.tv_toggle_flash);
        close.setOnClickListener(this);
        openPhotoPicker.setOnClickListener(this);
        toggleFlash.setOnClickListener(this);

        // Texts for the permission request dialog and for the dialog shown when permissions must
        // be granted from system settings.
        PermissionHelper.DialogConfig config = new PermissionHelper.DialogConfig();

        config.setRequestDialogTitle(getString(R.string.Common_Prompt_Title));
        config.setRequestDialogPositiveBtnText(getString(R.string.IGGSDK_request_permissions_grant));
        config.setRequestDialogNegativeBtnText(getString(R.string.Common_Prompt_Action_Cancel));
        config.setRequestDialogMessage(getString(R.string.IGGSDK_qrcode_request_stroage_camera_message));
        config.setSettingDialogTitle(getString(R.string.Common_Prompt_Title));
        config.setSettingDialogMessage(getString(R.string.IGGSDK_request_stroage_camera_permissions_message));
        config.setSettingPositiveBtnText(getString(R.string.IGGSDK_request_permissions_know));

        // Storage permissions are requested along with the camera because the photo picker reads
        // local images; this activity is passed as the OnCallback that receives the result.
        permissionHelper = new PermissionHelper(this, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, this, config);

        LogUtils.i(TAG, "onCreate");
    }

    @Override
    public void onAndroidSDKUnderM() {

    }

    @Override
    public void onAllGrand() {
        // Reached after the user grants the permissions requested from onStart or from the photo
        // button. In the photo-button case the picker is not opened, so the user has to tap it
        // again.
        startScanner();
    }

    @Override
    public void onDeny(List<String> deniedPermissions) {

    }

    @Override
    public void onPermissionsSettingsTipDialog(List<String> deniedPermissions) {

    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so when the user returns from another screen the camera restarts,
        // or the permissions are asked for again.
        if (!permissionHelper.lacksPermissions()) {
            startScanner();
        } else {
            permissionHelper.requestPermissions();
        }

        LogUtils.i(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtils.i(TAG, "onResume");
    }

    /**
     * Registers the broadcast receiver, attaches this activity as the result handler, then opens
     * the camera. It runs only when the permissions are held, and onStop undoes the first two
     * steps.
     */
    private void startScanner() {
        registerOperationMessageReceiver();
        scannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        scannerView.startCamera();          // Start camera
        initImageLoader();
    }

    @Override
    public void onPause() {
        super.onPause();

        LogUtils.i(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Frees the camera whenever the activity leaves the foreground. onStart reopens it.
        scannerView.stopCamera();           // Stop camera
        if (operationMessageReceiver != null)
            unregisterReceiver(operationMessageReceiver);

        LogUtils.i(TAG, "onStop");
    }

    @Override
    public void onBackPressed() {
        // The parent call finishes the activity first; the listener then gets cancel code 1, the
        // same code the close button sends.
        super.onBackPressed();

        IGGQRCodeScannerController.QRCodeResultListener listener = IGGQRCodeScannerController.sharedInstance().getQrCodeResultListener();
        if (listener != null) {
            listener.onCancel(1);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void handleResult(Result rawResult) {
        // The scanner reports a frame and then stops handling results, so the delayed resume is
        // what allows a second scan. The text is passed on at once, and the activity stays open.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Wait 2 seconds to resume the preview.
                scannerView.resumeCameraPreview(IGGQRCodeScannerActivity.this);
            }
        }, 2000);

        IGGQRCodeScannerController.QRCodeResultListener listener = IGGQRCodeScannerController.sharedInstance().getQrCodeResultListener();
        if (listener != null) {
            // A null result is passed on as null text instead of being dropped.
            listener.onResult(rawResult != null ? rawResult.getText() : null);

        }
    }

    /**
     * Configures the shared ImageLoader singleton: images are cached in memory and on disk, held
     * in memory at up to 480x800, and loaded by a pool of 5 threads.
     */
    private void initImageLoader() {
        // 使用DisplayImageOptions.Builder()创建DisplayImageOptions
        DisplayImageOptions options = new DisplayImageOptions.Builder().considerExifParams(true)
                .cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(false)
                .showImageOnLoading(R.drawable.ic_picture_loading) // 设置图片下载期间显示的图片
                .showImageOnFail(R.drawable.ic_picture_loadfailed) // 设置图片加载或解码过程中发生错误显示的图片
                .delayBeforeLoading(0)
                .build();

        // 使用ImageLoaderConfiguration.Builder()创建配置，通过ImageLoaderConfiguration.Builder()构建一个配置过的ImageLoaderConfiguration之后，
        // 再使用 ImageLoader.getInstance()创建ImageLoader
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).defaultDisplayImageOptions(options)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(5) // 线程池内加载的数量
                .build();

        ImageLoader.getInstance().init(configuration);
    }

    private void registerOperationMessageReceiver() {
        // A new receiver is created on each start; onStop unregisters the one stored in this
        // field.
        operationMessageReceiver = new OperationMessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CLOSE);
        filter.addAction(ACTION_DECODEBITMAP);
        filter.addAction(ACTION_TOGGLEFLASH);
        registerReceiver(operationMessageReceiver, filter);
    }

    private class OperationMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A close broadcast reports cancel code 2, unlike the button and back key, which
            // report 1.
            if (ACTION_CLOSE.equals(action)) {
                IGGQRCodeScannerController.QRCodeResultListener listener = IGGQRCodeScannerController.sharedInstance().getQrCodeResultListener();
                if (listener != null) {
                    listener.onCancel(2);
                }
                finish();
            }

            if (ACTION_TOGGLEFLASH.equals(action)) {
                scannerView.toggleFlash();

                // The flash is toggled for any view type, but its checked state only mirrors the
                // flash when the panel uses a CheckedTextView.
                if (toggleFlash instanceof CheckedTextView) {
                    if (scannerView.getFlash()) {
                        ((CheckedTextView) toggleFlash).setChecked(true);
                        LogUtils.i(TAG, "Checked(true)");
                    } else {
                        ((CheckedTextView) toggleFlash).setChecked(false);
                        LogUtils.i(TAG, "Checked(false)");
                    }
                }
            }

            if (ACTION_DECODEBITMAP.equals(action)) {
                // Decode requests are not handled here.
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.tv_close) {
            IGGQRCodeScannerController.QRCodeResultListener listener = IGGQRCodeScannerController.sharedInstance().getQrCodeResultListener();
            if (listener != null) {
                listener.onCancel(1);
            }
            finish();
        }

        if (id == R.id.tv_open_photo_picker) {
            // Without the permissions the picker is not opened; the user is asked for them
            // instead.
            if (!permissionHelper.lacksPermissions()) {
                selectPicFromLocal();
            } else {
                permissionHelper.requestPermissions();
            }
        }

        if (id == R.id.tv_toggle_flash) {
            scannerView.toggleFlash();

            if (toggleFlash instanceof CheckedTextView) {
                if (scannerView.getFlash()) {
                    ((CheckedTextView) toggleFlash).setChecked(true);
                    LogUtils.i(TAG, "Checked(true)");
                } else {
                    ((CheckedTextView) toggleFlash).setChecked(false);
                    LogUtils.i(TAG, "Checked(false)");
                }
            }
        }
    }


    /**
     * 从本地选取图片
     */
    public void selectPicFromLocal() {
        Intent intent = new Intent(this, PhotoSelectorActivity.class);
        // Request code 0 is the value onActivityResult checks for.
        startActivityForResult(intent, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                // The picker returns its selection as a serializable list under the "photos" key.
                // Only the first photo's original path is decoded, and an empty or missing list
                // does nothing.
                List<PhotoModel> photoList = (List<PhotoModel>) data.getExtras().getSerializable("photos");

                if (photoList != null && !photoList.isEmpty()) {
                    scannerView.decodeFromBitmap(photoList.get(0).getOriginalPath());
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result to PermissionHelper, which decides which OnCallback method to
        // call.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
