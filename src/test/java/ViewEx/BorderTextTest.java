/*
 * Renders a BorderText at 300 by 100 pixels into a bitmap and checks that every near-white pixel
 * lies at least 3 pixels in from the left and right edges.
 */
package ViewEx;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BorderTextTest {

    @Test
    public void drawsItsWholeLabelInsideItsBorder() {
        BorderText text = new BorderText(RuntimeEnvironment.getApplication(), null);
        // Exact specs fix the size whatever the content is, and layout then gives the view those
        // same bounds.
        text.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        text.layout(0, 0, 300, 100);
        Bitmap bitmap = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        text.draw(new Canvas(bitmap));

        // the label is the only white on the view: its leftmost and rightmost white columns
        int left = 300, right = -1;
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 100; y++) {
                int pixel = bitmap.getPixel(x, y);
                // Each channel above 200 also counts the anti-aliased edges of the white label.
                if (Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) > 200) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        assertTrue("label drawn", right >= 0);
        // e.g. left 3 and right 296 pass, while any white in columns 0 to 2 or 297 to 299 fails.
        assertTrue("label from x " + left + " to " + right + " inside the 3 px border", left >= 3 && right < 297);
    }
}
