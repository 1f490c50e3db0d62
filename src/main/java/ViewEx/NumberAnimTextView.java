/*
 * Shows a number counting up or down in a text view. It parses both ends as ints and runs an int
 * ValueAnimator between them, writing each animated value as text. The animator is kept so that a
 * new call can cancel the count still running.
 */
package ViewEx;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A text view that counts its number from one value to another.
 */
public class NumberAnimTextView extends AppCompatTextView {
    /**
     * Milliseconds per count; zero or less skips the animation and shows the end value.
     */
    private long duration = 1000;
    private ValueAnimator animator;

    public NumberAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Counts from one whole number to the other over the duration; a duration of 0 shows the end
     * value at once.
     */
    public void animateNumber(String from, String to) {
        // Cancelling first keeps an older count from writing over the new one.
        if (animator != null) animator.cancel();
        if (duration <= 0) {
            setText(to);
            return;
        }
        // Both strings must parse as ints, or NumberFormatException is thrown before anything
        // starts. For example, "0" to "25" over 1000 ms ends on 25.
        animator = ValueAnimator.ofInt(Integer.parseInt(from), Integer.parseInt(to));
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        animator.start();
    }
}
