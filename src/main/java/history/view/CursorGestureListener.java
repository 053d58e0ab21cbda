/*
 * Turns gestures on the live input row of the history list into calculator actions.
 * CursorTouchListener passes each touch to a GestureDetector built around this listener, and
 * stores the touched view in touchedView for these callbacks to read. A single tap on the input
 * text is mapped from a character offset to a boundary between printed pieces. That boundary is
 * sent as a CURSOR_POSITION command, and then the displays are refreshed. A long press is
 * forwarded to the whole row layout. Down, double-tap, fling and scroll events are only reported
 * as handled.
 */
package history.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valralor.android.R;
import com.valralor.calculator.core.CalculatorCommand;
import com.valralor.calculator.core.CommandRequest;

import java.util.List;

public final class CursorGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final CursorTouchListener cursorTouchListener;

    public CursorGestureListener(CursorTouchListener cursorTouchListener) {
        this.cursorTouchListener = cursorTouchListener;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        // long click is performed on primary layout view, not child text view
        var current = cursorTouchListener.touchedView != null
                      && cursorTouchListener.touchedView.getTag() instanceof View
                       ? (LinearLayout) cursorTouchListener.touchedView.getTag()
                       : null;
        if (current != null) {
            current.performLongClick();
        }
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent event) {
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        // Both the input view and the history view carry the touch listener, but only taps on the
        // input view (R.id.input) move the cursor.
        if (cursorTouchListener.touchedView != null && cursorTouchListener.touchedView.getId() == R.id.input) {
            // The entry being edited sits at the manager's history index, so its cached record
            // carries the printed width of each piece of the equation.
            HistoryItem record = cursorTouchListener.adapter.getRecord(cursorTouchListener.adapter.manager.getHistoryIndex());
            List<Integer> sizes = record.printedSizes;
            if (sizes != null) {
                int index = ((TextView) cursorTouchListener.touchedView).getOffsetForPosition(event.getX(), event.getY());
                int startIndex = 0;
                int position = 0;
                // The loop sums piece widths until the tapped offset falls inside one, and
                // position counts the pieces before the cursor. Example: sizes [3,2,4] and offset
                // 4. The first piece ends at 3, which is not past 4, so start becomes 3 and
                // position 1. The second piece ends at 5, but 4-3 is not less than 5-4, so start
                // becomes 5 and position 2, and the loop stops.
                while (position < sizes.size() && startIndex < index) {
                    int endIndex = sizes.get(position) + startIndex;
                    // The loop breaks only when the tap is strictly closer to the piece's start,
                    // so a tap exactly midway snaps to the piece's end.
                    if (endIndex > index && index - startIndex < endIndex - index) {
                        break;
                    }
                    startIndex = endIndex;
                    position++;
                }
                // A tap beyond every piece leaves position equal to sizes.size(), which puts the
                // cursor after the last piece.
                cursorTouchListener.adapter.manager.execute(new CommandRequest(CalculatorCommand.CURSOR_POSITION, position));
                cursorTouchListener.adapter.activity.refreshDisplays();
            }
        }
        return true;
    }
}
