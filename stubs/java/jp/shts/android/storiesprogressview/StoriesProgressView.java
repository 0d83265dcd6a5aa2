/*
 * Stand-in for jp.shts.android:storiesprogressview (published only outside the Maven repositories
 * this build can reach): the same public API the app calls, a row of one bar per story whose
 * current bar fills over the story's duration.
 */
package jp.shts.android.storiesprogressview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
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
    private ObjectAnimator animator;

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
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        current = from;
        for (int i = 0; i < getChildCount(); i++) {
            ((ProgressBar) getChildAt(i)).setProgress(i < from ? 1000 : 0);
        }
        if (from < 0 || from >= getChildCount()) {
            return;
        }
        animator = ObjectAnimator.ofInt(getChildAt(from), "progress", 0, 1000);
        animator.setDuration(storyDuration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (storiesListener == null) {
                    return;
                }
                if (current + 1 < getChildCount()) {
                    storiesListener.onNext();
                } else {
                    storiesListener.onComplete();
                }
            }
        });
        animator.start();
    }

    public void pause() {
        if (animator != null) {
            animator.pause();
        }
    }

    public void resume() {
        if (animator != null) {
            animator.resume();
        }
    }
}
