package gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener that turns vertical drags into onSwipeUp/onSwipeDown calls, one per move
 * event, and passes taps on to onSingleTapConfirmed. onTouch never consumes the event, so the
 * view it is set on (the colour pager) still pages sideways.
 */
public class GestureListener implements View.OnTouchListener {

    private final Context context;
    private GestureDetector gestureDetector;

    /**
     * MainActivity builds its listeners while it is constructed, before its context is ready, so
     * the detector is made on the first touch.
     */
    public GestureListener(Context context) {
        this.context = context;
    }

    private GestureDetector detector() {
        if (gestureDetector != null) {
            return gestureDetector;
        }
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the last position minus the new one: positive when the finger
                // moves up. Mostly sideways drags are left to the pager.
                if (Math.abs(distanceY) <= Math.abs(distanceX)) {
                    return false;
                }
                if (distanceY > 0) {
                    onSwipeUp();
                } else {
                    onSwipeDown();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return GestureListener.this.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return GestureListener.this.onDoubleTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                GestureListener.this.onLongPress(e);
            }
        });
        return gestureDetector;
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector().onTouchEvent(event);
        return false;
    }
}
