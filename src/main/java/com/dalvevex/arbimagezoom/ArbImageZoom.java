/*
 * Opens a bitmap in a full-screen dialog inside an ImageView whose one Matrix carries every zoom
 * and move. Pinch steps go through ScaleGestureDetector, and drags and double taps go through
 * GestureDetector; each of them changes the matrix and sets it on the view. fit places the whole
 * picture centred in the view and records that scale in fitScale. Double tap compares the current
 * scale with fitScale to choose between fitting and doubling.
 */
package com.dalvevex.arbimagezoom;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.dalvevex.arbstandard.ArbGlobal;

/**
 * Shows a picture full screen in a dialog: pinch zooms, drag moves, double tap switches between
 * the fitted picture and twice its size.
 */
public class ArbImageZoom {

    public void Execute(Activity act, Bitmap bmp) {
        try {
            Dialog dialog = new Dialog(act, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ZoomView view = new ZoomView(act, bmp);
            dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception ex) {
            ArbGlobal.addError("ArbImageZoom001", ex);
        }
    }

    private static class ZoomView extends ImageView {
        private final Matrix matrix = new Matrix();
        private final Bitmap bmp;
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;
        private float fitScale = 1;

        ZoomView(Activity act, Bitmap bitmap) {
            super(act);
            bmp = bitmap;
            setImageBitmap(bmp);
            setScaleType(ScaleType.MATRIX);
            scaleDetector = new ScaleGestureDetector(act, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // The factor is the change since the previous pinch event, so the steps
                    // multiply; scaling about the focus point keeps the spot between the fingers
                    // still.
                    matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    setImageMatrix(matrix);
                    return true;
                }
            });
            gestureDetector = new GestureDetector(act, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // The distances are the previous position minus the current one, so negating
                    // them moves the picture with the finger.
                    matrix.postTranslate(-distanceX, -distanceY);
                    setImageMatrix(matrix);
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    float[] values = new float[9];
                    matrix.getValues(values);
                    // Anything more than 1% above the fitted scale counts as zoomed in. Example: a
                    // 1000 x 500 picture in a 500 x 500 view fits at 0.5; one double tap gives
                    // 1.0, which is above 0.505, so the next double tap fits again.
                    if (values[Matrix.MSCALE_X] > fitScale * 1.01f) {
                        fit();
                    } else {
                        matrix.postScale(2, 2, e.getX(), e.getY());
                        setImageMatrix(matrix);
                    }
                    return true;
                }
            });
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The view size is known only from here on, so the first fit, and a refit after any
            // size change, happen now; fit measures against getWidth and getHeight.
            fit();
        }

        private void fit() {
            // CENTER keeps the aspect ratio: the 1000 x 500 picture in a 500 x 500 view gets scale
            // 0.5 and sits 125 pixels down.
            matrix.setRectToRect(new RectF(0, 0, bmp.getWidth(), bmp.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            float[] values = new float[9];
            matrix.getValues(values);
            fitScale = values[Matrix.MSCALE_X];
            setImageMatrix(matrix);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            // Drags and double taps are not passed on while a pinch runs, so two fingers do not
            // also move the picture.
            if (!scaleDetector.isInProgress()) gestureDetector.onTouchEvent(event);
            // Returning true keeps the rest of every gesture coming to this view.
            return true;
        }
    }
}
