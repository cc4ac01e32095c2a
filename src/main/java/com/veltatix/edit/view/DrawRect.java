/*
 * Draws the outline from the corner points passed to setDrawRect. At ACTION_DOWN it classifies
 * each touch sequence into one gesture, kept until the finger lifts. Moves are reported as point
 * pairs, scale-handle drags as per-axis ratios about the rect's centre, and two-finger pinches as
 * span ratios. Handle taps fire only when the finger lifts still near the handle, and a sequence
 * that starts off the rect reports onBeyondDrawRectClick.
 */
package com.veltatix.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * The rectangle drawn around the selected caption or sticker, with a delete handle at its top-left
 * corner, a scale handle at its bottom-right corner and, for a caption, an align handle at its
 * top-right corner. It turns the touches on it into OnTouchListener events.
 */
public class DrawRect extends View {
    /**
     * OUTSIDE also covers touches made before any points are set.
     */
    private static final int NONE = 0, MOVE = 1, SCALE = 2, PINCH = 3, DELETE = 4, ALIGN = 5, OUTSIDE = 6;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This is 12 dp in pixels, for example 36 px at density 3. A touch counts as on a handle
     * within twice this distance.
     */
    private final float handleRadius;
    private List<PointF> points;// top-left, bottom-left, bottom-right, top-right, in this view's pixels
    private int viewMode;// 0: caption, 1: sticker
    private OnTouchListener onTouchListener;
    private int gesture = NONE;
    /**
     * The last touch point, so each ACTION_MOVE reports only the step since the previous event.
     */
    private PointF prevPoint;
    private float prevSpan;

    public DrawRect(Context context) {
        super(context);
        handleRadius = 12 * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnTouchListener(OnTouchListener listener) {
        onTouchListener = listener;
    }

    /**
     * The list is kept, not copied, and its corners must follow the order given at the points
     * field; an empty list makes getRect throw.
     */
    public void setDrawRect(List<PointF> points, int viewMode) {
        this.points = points;
        this.viewMode = viewMode;
        invalidate();
    }

    public RectF getRect() {
        return bounds(points);
    }

    /** The smallest rect holding the points. */
    public static RectF bounds(List<PointF> points) {
        // Seeding with the first point, not an empty rect, keeps the origin out of the union;
        // get(0) throws on an empty list.
        RectF rect = new RectF(points.get(0).x, points.get(0).y, points.get(0).x, points.get(0).y);
        for (PointF point : points) {
            rect.union(point.x, point.y);
        }
        return rect;
    }

    public boolean contains(PointF point) {
        return points != null && getRect().contains(point.x, point.y);
    }

    private boolean nearCorner(PointF point, int corner) {
        PointF c = points.get(corner);
        // With a 36 px radius, a touch within 72 px of the corner's centre counts.
        return Math.hypot(point.x - c.x, point.y - c.y) <= handleRadius * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (points == null) {
            return;
        }
        paint.setColor(Color.WHITE);
        canvas.drawRect(getRect(), paint);
        paint.setColor(Color.RED);
        canvas.drawCircle(points.get(0).x, points.get(0).y, handleRadius, paint);
        paint.setColor(Color.GREEN);
        canvas.drawCircle(points.get(2).x, points.get(2).y, handleRadius, paint);
        if (viewMode == 0) {
            paint.setColor(Color.CYAN);
            canvas.drawCircle(points.get(3).x, points.get(3).y, handleRadius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener the view takes no touches, so it gets no later events of the
        // sequence.
        if (onTouchListener == null) {
            return false;
        }
        PointF point = new PointF(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchListener.onTouchDown(point);
                if (points == null) {
                    gesture = OUTSIDE;
                } else if (nearCorner(point, 0)) {
                    gesture = DELETE;
                } else if (nearCorner(point, 2)) {
                    gesture = SCALE;
                    onTouchListener.onScaleStateChanged(true);
                } else if (viewMode == 0 && nearCorner(point, 3)) {
                    gesture = ALIGN;
                } else if (contains(point)) {
                    gesture = MOVE;
                    onTouchListener.onMoveStateChanged(true);
                } else {
                    gesture = OUTSIDE;
                }
                prevPoint = point;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns any gesture into a pinch, and a running move is reported
                // as ended first.
                if (gesture == MOVE) {
                    onTouchListener.onMoveStateChanged(false);
                }
                gesture = PINCH;
                prevSpan = span(event);
                onTouchListener.onScaleStateChanged(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (gesture == MOVE) {
                    onTouchListener.onDrag(prevPoint, point);
                } else if (gesture == SCALE) {
                    // The corner keeps its distance from the rect's centre in proportion.
                    PointF centre = new PointF(getRect().centerX(), getRect().centerY());
                    // For example, with centre (100, 100), previous point (150, 150) and new point
                    // (160, 130), scaleX is 60 / 50 = 1.2 and scaleY is 30 / 50 = 0.6. Math.max(1,
                    // …) keeps a previous point on the centre line from dividing by zero.
                    float scaleX = Math.abs(point.x - centre.x) / Math.max(1, Math.abs(prevPoint.x - centre.x));
                    float scaleY = Math.abs(point.y - centre.y) / Math.max(1, Math.abs(prevPoint.y - centre.y));
                    onTouchListener.onScale(scaleX, centre, scaleY);
                } else if (gesture == PINCH && event.getPointerCount() > 1) {
                    float span = span(event);
                    // The ratio is to the previous event, not the gesture's start: spans of 160
                    // then 200 give 1.25, and prevSpan moves on to 200.
                    float scale = span / Math.max(1, prevSpan);
                    onTouchListener.onPinch(scale, scale, new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2));
                    prevSpan = span;
                }
                prevPoint = point;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL ends a gesture the same way as ACTION_UP. Delete and align fire
                // only if the finger lifts still near their corner, so sliding off drops them.
                if (gesture == DELETE && nearCorner(point, 0)) {
                    onTouchListener.onDel();
                } else if (gesture == ALIGN && nearCorner(point, 3)) {
                    onTouchListener.onAlignClick();
                } else if (gesture == OUTSIDE) {
                    onTouchListener.onBeyondDrawRectClick();
                } else if (gesture == MOVE) {
                    onTouchListener.onMoveStateChanged(false);
                } else if (gesture == SCALE || gesture == PINCH) {
                    onTouchListener.onScaleStateChanged(false);
                }
                gesture = NONE;
                // Comes after the gesture's own end callback, with gesture already reset to NONE.
                onTouchListener.onTouchUp(point);
                break;
        }
        return true;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /**
     * Each sequence gets onTouchDown first, then its gesture's callbacks, then onTouchUp last.
     */
    public interface OnTouchListener {
        void onTouchDown(PointF point);

        void onTouchUp(PointF point);

        void onDrag(PointF prePoint, PointF nowPoint);

        void onScale(float scaleX, PointF anchor, float scaleY);

        void onDel();

        void onMoveStateChanged(boolean moving);

        void onScaleStateChanged(boolean scaling);

        void onAlignClick();

        void onPinch(float scaleX, float scaleY, PointF focus);

        void onBeyondDrawRectClick();
    }
}
