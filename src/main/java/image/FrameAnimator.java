/*
 * Cycles an ImageView through a list of Drawables, driven by repeated update calls rather than by
 * its own timer. update measures wall-clock time since the previous call. advance turns that time
 * into whole frame steps, carrying leftover milliseconds between calls and wrapping the index
 * modulo frameCount.
 */
package image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.List;

/**
 * A simple frame based animator
 */
public class FrameAnimator {
    private final List frames;
    private final int frameDuration;
    private final int frameCount;
    private final ImageView imageView;
    private int frameIndex;
    private int elapsed;
    private int lastFrameTime;
    private boolean started;

    public FrameAnimator(ImageView imageView, List frames, int frameCount, int duration) {
        this.imageView = imageView;
        this.frames = frames;
        this.frameCount = frameCount;
        // Integer division: duration 10 gives 1000/10 + 1 = 101 ms per frame, and duration 0
        // throws ArithmeticException.
        this.frameDuration = 1000 / duration + 1;
    }

    private void showFrame() {
        Drawable frame = (Drawable) frames.get(frameIndex);
        imageView.setImageDrawable(frame);
    }

    private void advance(final int elapsed) {
        int newFrameIndex = frameIndex;

        this.elapsed += elapsed;
        // With 101 ms frames and 250 ms accumulated, the loop steps twice and keeps 48 ms for the
        // next call.
        while (this.elapsed >= frameDuration) {
            this.elapsed -= frameDuration;
            newFrameIndex++;
        }

        // frameCount, not the list size, sets the wrap point; stepping from index 4 with
        // frameCount 5 lands on 0.
        newFrameIndex %= frameCount;
        // The drawable is replaced only when the index changes, so with frameCount 1
        // setImageDrawable is never called here.
        if (frameIndex == newFrameIndex)
            return;

        frameIndex = newFrameIndex;
        showFrame();
    }

    public void update() {
        // Truncating to int still gives the right difference between two recent readings, because
        // two's-complement overflow cancels in the subtraction.
        int ms = (int) System.currentTimeMillis();
        // The first call only records the time, so frames start advancing from the second update.
        if (!started) {
            started = true;
        } else {
            int elapsed = ms - lastFrameTime;
            // Caps one step at 100 ms, so a long pause between calls cannot jump many frames at
            // once.
            if (elapsed > 100)
                elapsed = 100;
            advance(elapsed);
        }
        lastFrameTime = ms;
    }
}
