/*
 * Stand-in for jp.shts.android:storiesprogressview (published only outside the Maven repositories
 * this build can reach): the same public API the app calls, a row of one bar per story whose
 * current bar fills over the story's duration.
 */
package jp.shts.android.storiesprogressview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class StoriesProgressView extends LinearLayout {

    public interface StoriesListener {
        void onNext();

        void onPrev();

        void onComplete();
    }

    private StoriesListener storiesListener;
    private long storyDuration = 2000;
    private int current = -1;
    private long elapsed;
    private boolean paused;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (paused || current < 0 || current >= getChildCount()) {
                return;
            }
            elapsed += 100;
            ((ProgressBar) getChildAt(current)).setProgress((int) Math.min(1000, elapsed * 1000 / Math.max(1, storyDuration)));
            if (elapsed < storyDuration) {
                postDelayed(this, 100);
            } else if (storiesListener != null) {
                if (current + 1 < getChildCount()) {
                    // Only notifies here: the current bar stays full and the next bar starts only
                    // when startStories is called again, unlike the library, which starts the next
                    // bar itself right after onNext.
                    storiesListener.onNext();
                } else {
                    storiesListener.onComplete();
                }
            }
        }
    };

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStoriesListener(StoriesListener storiesListener) {
        this.storiesListener = storiesListener;
    }

    public void setStoriesCount(int count) {
        removeAllViews();
        int gap = (int) (2 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(1000);
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            params.setMargins(gap, 0, gap, 0);
            addView(bar, params);
        }
    }

    public void setStoryDuration(long duration) {
        this.storyDuration = duration;
    }

    /** Fills the bars before {@code from} and runs bar {@code from}; onNext/onComplete when it fills. */
    public void startStories(int from) {
        removeCallbacks(step);
        current = from;
        elapsed = 0;
        paused = false;
        for (int i = 0; i < getChildCount(); i++) {
            ((ProgressBar) getChildAt(i)).setProgress(i < from ? 1000 : 0);
        }
        postDelayed(step, 100);
    }

    public void pause() {
        paused = true;
        removeCallbacks(step);
    }

    public void resume() {
        if (paused) {
            paused = false;
            postDelayed(step, 100);
        }
    }
}
