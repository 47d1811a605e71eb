/*
 * Scans a barcode from the live camera preview and hands its text back to the calling screen.
 * startCamera is called from onResume, surfaceCreated and the permission reply. It opens the
 * camera only once a surface exists, the permission is held and no code has been found yet, so
 * whichever of these comes last starts the preview. Each preview frame goes from onPreviewFrame to
 * decodeFrame. onPause and surfaceDestroyed release the camera, and onResume opens it again.
 */
package com.dalvevex.arbbarcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalvevex.arbstandard.ArbGlobal;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Barcode scanner: shows the camera preview and decodes each preview frame with zxing. The first
 * code found is returned with setResult(RESULT_OK) in the extra "SCAN_RESULT"; back leaves
 * RESULT_CANCELED.
 */
public class ArbBarcodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Request code checked in onRequestPermissionsResult, so replies to any other request are
     * ignored.
     */
    private static final int requestCamera = 1;

    private final MultiFormatReader reader = new MultiFormatReader();
    private SurfaceHolder holder;
    private boolean hasSurface = false;
    /**
     * Set once a code is decoded; it stops further frames from being decoded and keeps startCamera
     * from reopening the camera before the screen closes.
     */
    private boolean isDone = false;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frames are decoded as the sensor gives them (landscape), so the screen is kept landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        SurfaceView surface = new SurfaceView(this);
        setContentView(surface);
        holder = surface.getHolder();
        holder.addCallback(this);
        // Set up front, so a refused permission, like back, ends with RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        // Below Android 6 the permission comes with the install, so only newer versions ask;
        // startCamera checks again and waits for the reply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.CAMERA}, requestCamera);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != requestCamera) return;
        // A refused or dismissed request (empty grantResults) closes the scanner, since it cannot
        // run without the camera.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) startCamera();
        else finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing until surfaceCreated has set hasSurface; after a pause it reopens the
        // camera that onPause released.
        startCamera();
    }

    @Override
    protected void onPause() {
        stopCamera();
        super.onPause();
    }

    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        hasSurface = true;
        startCamera();
    }

    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        hasSurface = false;
        stopCamera();
    }

    private void startCamera() {
        try {
            // The camera != null test makes repeat calls harmless, since onResume, surfaceCreated
            // and the permission reply can each arrive.
            if (camera != null || !hasSurface || isDone) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return;
            camera = Camera.open();
            if (camera == null) return;
            Camera.Parameters parameters = camera.getParameters();
            // Continuous focus is set only when the device lists it; otherwise the default focus
            // mode stays.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception ex) {
            ArbGlobal.addError("ArbBarcode001", ex);
            // Releases a half-started camera so the next startCamera can try again from camera ==
            // null.
            stopCamera();
        }
    }

    private void stopCamera() {
        try {
            if (camera == null) return;
            // The callback is cleared before release so no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        } catch (Exception ex) {
            ArbGlobal.addError("ArbBarcode002", ex);
        }
        // Cleared even when release threw, so startCamera can open a new camera later.
        camera = null;
    }

    public void onPreviewFrame(byte[] data, Camera cam) {
        try {
            // The size is read for each frame, so the buffer is split with the dimensions the
            // camera uses now.
            Camera.Size size = cam.getParameters().getPreviewSize();
            decodeFrame(data, size.width, size.height);
        } catch (Exception ex) {
            ArbGlobal.addError("ArbBarcode003", ex);
        }
    }

    /**
     * Decodes one YUV (NV21) frame; its first width * height bytes are the luminance. When a code
     * is found it is returned to the caller and the activity finishes.
     */
    public boolean decodeFrame(byte[] yuv, int width, int height) {
        if (isDone) return false;
        Result result;
        try {
            // The whole frame is the scan area (left 0, top 0, full width and height), not
            // mirrored; for a 640 x 480 preview the first 307200 bytes are read as grey levels.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException ex) {
            // No code in this frame; the next preview frame is tried. Other exceptions reach
            // onPreviewFrame, which logs them.
            return false;
        } finally {
            // The reader keeps state between decodeWithState calls, so it is reset after every
            // frame, whether a code was found or not.
            reader.reset();
        }
        // isDone is set before the camera stops, so frames already queued and a later onResume do
        // nothing.
        isDone = true;
        stopCamera();
        Intent intent = new Intent();
        intent.putExtra("SCAN_RESULT", result.getText());
        setResult(RESULT_OK, intent);
        finish();
        return true;
    }
}
