// Stand-in for me.dm7.barcodescanner.zxing.ZXingScannerView (barcodescanner 1.9.8 as the SDK's maker extended it with
// init(int,int) and decodeFromBitmap(String)). The camera calls are a device stand-in (no camera
// here: they track the preview and torch state); decodeFromBitmap decodes the image file with the real ZXing core.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class ZXingScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;
    private boolean cameraStarted;
    private boolean previewing;
    private boolean flash;
    private int borderMargin = 80;
    private final Paint borderPaint = new Paint();

    public ZXingScannerView(Context context) {
        super(context);
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(6);
        borderPaint.setColor(0xFF4CAF50);
    }

    /** Viewfinder margin in px and its ARGB colour. */
    public void init(int borderMargin, int borderColor) {
        this.borderMargin = borderMargin;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        cameraStarted = true;
        previewing = true;
    }

    public void stopCamera() {
        cameraStarted = false;
        previewing = false;
        flash = false;
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        previewing = cameraStarted;
    }

    /** The torch follows the camera: it can only be lit while the camera is on. */
    public void toggleFlash() {
        if (cameraStarted) {
            flash = !flash;
        }
    }

    public boolean getFlash() {
        return flash;
    }

    /**
     * Decodes the code in the image file and hands the Result to the handler: null when the file is no
     * image or holds no readable code.
     */
    public void decodeFromBitmap(String path) {
        Result result = null;
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            bitmap.recycle();
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            try {
                result = new MultiFormatReader().decode(
                        new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            } catch (NotFoundException e) {
                result = null;
            }
        }
        if (resultHandler != null) {
            resultHandler.handleResult(result);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (previewing) {
            canvas.drawRect(borderMargin, borderMargin, getWidth() - borderMargin, getHeight() - borderMargin, borderPaint);
        }
    }
}
