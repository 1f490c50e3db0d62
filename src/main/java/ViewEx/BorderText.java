/*
 * Draws a rounded text button whose outer border is painted with a sliding red, green and blue
 * gradient, animated by redrawing itself every 100 ms. onSizeChanged builds the gradient, the
 * matrix and the border paint once the width is known. Each onDraw then shifts the gradient's
 * local matrix and draws the border, the inner fill and the centred string resource.
 */
package ViewEx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.magicairsuspension.feelair.R;

@SuppressLint("DrawAllocation")
public class BorderText extends AppCompatTextView {
    /**
     * Horizontal shift of the gradient in pixels, advanced each frame and wrapped back once it
     * passes twice gradientWidth.
     */
    private int offset;
    private LinearGradient gradient;
    /**
     * The same Paint the text view uses for its own text (from getPaint), so its shader also
     * applies to that text.
     */
    private Paint borderPaint;
    private Matrix matrix;
    private int gradientWidth;
    private int[] circleColors = new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.RED};
    private int step = 1;
    public BorderText(Context context, AttributeSet attrs) {
        super(context, attrs);
        System.out.println("狂啊B" + getWidth());
    }

    public int[] getCircleColors() {
        return circleColors;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final RectF oval = new RectF(0, 0, this.getWidth(), this.getHeight());
        // The 3 px inset leaves a thin ring of the gradient border visible around the fill.
        final RectF oval_small = new RectF(3, 3, this.getWidth() - 3, this.getHeight() - 3);
        final Rect boundsRect = new Rect();

        // matrix is only created in onSizeChanged, so until the view has a size no custom drawing
        // happens and no frame is scheduled.
        if (matrix == null)
            return;


        // Integer step of gradientWidth/150: a 300 px view moves 2 px per frame, and widths under
        // 150 give a step of 0.
        offset += (gradientWidth / 150);

        // With width 300, offset 602 becomes 2, keeping offset within 0..600.
        if (offset > gradientWidth * 2) {
            offset -= gradientWidth * 2;
        }

        matrix.setTranslate(offset, 0);
        gradient.setLocalMatrix(matrix);
        // Schedules the next frame about 100 ms later, so the animation continues as long as the
        // view keeps being drawn.
        postInvalidateDelayed(100);

        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(6);
        borderPaint.setColor(Color.parseColor("#011935"));
        fillPaint.setAntiAlias(true);

        Paint textPaint = new Paint();
        // Text size is a fifth of the view width, and the bounds are measured for centring.
        textPaint.setTextSize(this.getWidth() / 5);
        textPaint.getTextBounds(getContext().getString(R.string.str_more_color), 0, getContext().getString(R.string.str_more_color).length(), boundsRect);
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);

        canvas.drawRoundRect(oval, 57, 57, borderPaint);
        canvas.drawRoundRect(oval_small, 57, 57, fillPaint);
        // x centres the measured width, and y adds a quarter of the text height to the middle to
        // place the baseline.
        canvas.drawText(getContext().getString(R.string.str_more_color), this.getWidth() / 2 - boundsRect.width() / 2, this.getHeight() / 2 + boundsRect.height() / 4, textPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Falls back to the measured width when the new width is 0.
        gradientWidth = w == 0 ? getMeasuredWidth() : w;
        borderPaint = getPaint();
        // The colours span x from -gradientWidth to 0 and CLAMP extends the end colours. At offset
        // 0 the view shows only the last colour, and translating by offset slides the colours
        // across.
        gradient = new LinearGradient(-gradientWidth, 0, 0, 0, new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.rgb(255, 0, 128)}, null, Shader.TileMode.CLAMP);
        borderPaint.setShader(gradient);
        borderPaint.setColor(Color.BLACK);
        matrix = new Matrix();
    }

    public void setCircleColors(int[] circleColors) {
        this.circleColors = circleColors;
        System.out.println("狂啊set" + this.getWidth());
    }
}
