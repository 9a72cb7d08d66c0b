/*
 * Keeps the first child of the activity's content frame sized to the part of the window the
 * keyboard leaves visible. A global layout listener measures the visible frame after each layout.
 * When its height changes, it sets the child's height and asks for a new layout.
 */
package mobi.alriro.lib.instatextview.textview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In full-screen or translucent windows adjustResize does nothing, so the soft keyboard covers the
 * layout. This shrinks the activity's content view to the visible frame while the keyboard shows.
 * Call it after setContentView.
 */
public class AndroidBug5497Workaround {

    private final View content;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        // The instance is not kept here; the listener registered in the constructor holds it.
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        content = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeToVisibleFrame();
            }
        });
    }

    private void resizeToVisibleFrame() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int usableHeight = visible.bottom - visible.top;
        // requestLayout triggers another global layout; the unchanged height keeps that round from
        // repeating.
        if (usableHeight == usableHeightPrevious) {
            return;
        }
        usableHeightPrevious = usableHeight;
        int fullHeight = content.getRootView().getHeight();
        ViewGroup.LayoutParams params = content.getLayoutParams();
        // A loss of more than a quarter of the window is the keyboard; less is a status or navigation bar.
        params.height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        content.requestLayout();
    }
}
