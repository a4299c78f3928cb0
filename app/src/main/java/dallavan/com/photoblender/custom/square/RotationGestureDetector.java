/*
 * Remembers the pointer ids of the first two fingers at ACTION_POINTER_DOWN. On each move it
 * compares their line's angle with the angle at that moment and tells the listener, which reads
 * the result through getAngle. Any finger lifting clears the ids, so moves are ignored until
 * another finger goes down.
 */
package dallavan.com.photoblender.custom.square;

import android.view.MotionEvent;

/**
 * Follows the turn of a two-finger gesture. The angle is the turn, in degrees (-180..180,
 * counter-clockwise on screen positive), of the line through the two fingers since the second
 * finger went down. The listener hears of each move while two fingers are down.
 */
public class RotationGestureDetector {
    private final OnRotationListener listener;
    private int firstId = -1, secondId = -1;
    private float startAngle;
    private float angle;

    public RotationGestureDetector(OnRotationListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Every extra finger restarts the turn from pointer indices 0 and 1, and the
                // reported angle from 0.
                firstId = event.getPointerId(0);
                secondId = event.getPointerId(1);
                startAngle = lineAngle(event);
                angle = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (firstId != -1 && event.findPointerIndex(firstId) != -1 && event.findPointerIndex(secondId) != -1) {
                    // atan2 grows clockwise on screen, so subtracting the current angle from the
                    // start makes counter-clockwise positive. Example: start 170 and now -170 give
                    // 340, which is wrapped to -20.
                    angle = startAngle - lineAngle(event);
                    if (angle > 180) angle -= 360;
                    if (angle <= -180) angle += 360;
                    listener.onRotation(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstId = secondId = -1;
                break;
        }
        return true;
    }

    /**
     * Screen angle, in degrees, of the line from the first finger to the second (y grows down).
     */
    private float lineAngle(MotionEvent event) {
        int first = event.findPointerIndex(firstId);
        int second = event.findPointerIndex(secondId);
        return (float) Math.toDegrees(Math.atan2(event.getY(second) - event.getY(first), event.getX(second) - event.getX(first)));
    }

    public interface OnRotationListener {
        void onRotation(RotationGestureDetector detector);
    }
}
