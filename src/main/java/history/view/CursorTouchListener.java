/*
 * Sends touches on the editable history row to a GestureDetector whose CursorGestureListener reads
 * touchedView. onTouch records the view before passing the event on, and it always returns true,
 * so the view's own touch handling never runs.
 */
package history.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class CursorTouchListener implements View.OnTouchListener {

    public final HistoryAdapter adapter;
    public final GestureDetector gestureDetector;
    public View touchedView;

    public CursorTouchListener(HistoryAdapter adapter) {
        this.adapter = adapter;
        this.touchedView = null;
        this.gestureDetector = new GestureDetector(adapter.activity, new CursorGestureListener(this));
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        touchedView = view;
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
