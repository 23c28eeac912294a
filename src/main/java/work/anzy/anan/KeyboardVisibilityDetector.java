/*
 * Reports changes in soft keyboard visibility by watching layout passes of the activity's content
 * view. Each pass compares the root view's height with the visible window frame. Each call to
 * addKeyboardListener registers one global layout listener, which keeps the last state and calls
 * the listener only when that state flips.
 */
package work.anzy.anan;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class KeyboardVisibilityDetector {
    private static View getContentView(Activity activity)
    {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Takes the first child of the android.R.id.content container, the activity's own layout,
        // so this must run after the layout has been set.
        return content.getChildAt(0);

    }

    static void addKeyboardListener(final Activity activity, final KeyboardVisibilityListener listener)
    {
        if (activity == null)
        {
            throw new NullPointerException("Parameter:activity must not be null");
        }
        if (listener == null)
        {
            throw new NullPointerException("Parameter:listener must not be null");
        }

        final View contentView = getContentView(activity);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final int threshold = Math.round(AppUtils.dpToPx(activity, 100));
            private final Rect visibleRect = new Rect();
            private boolean wasVisible = false;

            @Override
            public void onGlobalLayout()
            {
                //可視領域の高さを求める
                contentView.getWindowVisibleDisplayFrame(visibleRect);
                //ルートのビューの高さを求める
                View rootView = contentView.getRootView();
                //ルートのビューの高さと可視領域の高さの差分を求める
                int diff = rootView.getHeight() - visibleRect.height();
                final boolean isVisible;
                // If the threshold came to 300 px, a root of 2000 px over a visible frame of 1200
                // px gives a diff of 800, read as keyboard shown; a diff of 0 means hidden.
                if (diff > threshold)
                {
                    isVisible = true;
                }
                else
                {
                    isVisible = false;
                }
                if (isVisible == wasVisible)
                {
                    return;
                }
                wasVisible = isVisible;
                listener.onVisibilityChanged(isVisible);
            }
        });
    }
}
