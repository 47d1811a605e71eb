package com.dalvevex.arbstandard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * LED message line: the text is drawn as a dot matrix rowCount dots high, lit dots in lightOn and
 * unlit ones in lightOff, and moves one dot column every timeMove milliseconds, to the left, or to
 * the right when isRight. Set the fields, then restart().
 */
public class ArbViewLCD extends View {
    public String text = "";
    public int timeMove = 50;
    public int rowCount = 16;
    public boolean running = false;
    public boolean isRight = false;
    public int lightOn = Color.RED;
    public int lightOff = Color.DKGRAY;

    private boolean[][] matrix = new boolean[0][0];
    private int matrixWidth = 0;
    private int position = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable move = new Runnable() {
        public void run() {
            position++;
            invalidate();
            handler.postDelayed(this, timeMove);
        }
    };

    public ArbViewLCD(Context context) {
        super(context);
    }

    public ArbViewLCD(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Renders text into the dot matrix and starts it again from the start of the line.
     */
    public void restart() {
        try {
            handler.removeCallbacks(move);
            Paint textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(rowCount);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            textPaint.setTextSize(rowCount * rowCount / (fm.descent - fm.ascent));
            fm = textPaint.getFontMetrics();

            matrixWidth = Math.max(1, (int) Math.ceil(textPaint.measureText(text)));
            Bitmap bmp = Bitmap.createBitmap(matrixWidth, rowCount, Bitmap.Config.ARGB_8888);
            new Canvas(bmp).drawText(text, 0, -fm.ascent, textPaint);
            int[] pixels = new int[matrixWidth * rowCount];
            bmp.getPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, rowCount);
            bmp.recycle();

            matrix = new boolean[rowCount][matrixWidth];
            for (int r = 0; r < rowCount; r++)
                for (int c = 0; c < matrixWidth; c++)
                    matrix[r][c] = Color.alpha(pixels[r * matrixWidth + c]) > 127;

            position = 0;
            invalidate();
            if (running) handler.postDelayed(move, timeMove);
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard020", ex);
        }
    }

    public void pause() {
        handler.removeCallbacks(move);
    }

    public void resume() {
        handler.removeCallbacks(move);
        if (running) handler.postDelayed(move, timeMove);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rowCount <= 0 || getHeight() <= 0) return;
        float dot = (float) getHeight() / rowCount;
        int columns = (int) Math.ceil(getWidth() / dot);
        // One pass is the empty screen followed by the whole text.
        int cycle = columns + matrixWidth;
        int shift = position % cycle;
        for (int c = 0; c < columns; c++) {
            // Text column under screen column c: the text enters at the right edge with its
            // first column, or when isRight at the left edge with its last column.
            int col = isRight ? c + matrixWidth - shift : c - columns + shift;
            for (int r = 0; r < rowCount; r++) {
                boolean on = col >= 0 && col < matrixWidth && matrix.length == rowCount && matrix[r][col];
                paint.setColor(on ? lightOn : lightOff);
                canvas.drawCircle((c + 0.5f) * dot, (r + 0.5f) * dot, dot * 0.4f, paint);
            }
        }
    }
}
