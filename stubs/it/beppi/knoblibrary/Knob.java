/*
 * Stand-in for the Knob view of it.beppi.knoblibrary, written for this project: only the members
 * the app calls, plus setState for turning it from code.
 */
package it.beppi.knoblibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round knob with numberOfStates positions spread evenly around it, state 0 at the top and the
 * states rising clockwise past the last one back to 0. Dragging a finger around the centre turns
 * it one state per step passed; each new state is reported to the OnStateChanged listener.
 */
public class Knob extends View {

    /** Receives the knob's state each time it changes. */
    public interface OnStateChanged {
        void onState(int state);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int numberOfStates = 6;
    private int state;
    private int borderColor = Color.BLACK;
    private OnStateChanged listener;
    /** Finger angle, in turns, where the last step was taken. */
    private double grabTurn;

    public Knob(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumberOfStates(int numberOfStates) {
        this.numberOfStates = numberOfStates;
        state %= numberOfStates;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public void setOnStateChanged(OnStateChanged listener) {
        this.listener = listener;
    }

    /** Turns the knob to the state, wrapped into 0..numberOfStates-1, and reports it. */
    public void setState(int state) {
        this.state = ((state % numberOfStates) + numberOfStates) % numberOfStates;
        invalidate();
        if (listener != null) {
            listener.onState(this.state);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Finger angle clockwise from the top, in turns. Each 1/numberOfStates of a turn dragged
        // since the last step moves the knob one state that way, reported step by step.
        double turn = Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()) / (2 * Math.PI);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            grabTurn = turn;
            return true;
        }
        double moved = turn - grabTurn;
        moved -= Math.round(moved);
        int steps = (int) (moved * numberOfStates);
        for (int i = 0; i < Math.abs(steps); i++) {
            setState(state + Integer.signum(steps));
        }
        grabTurn += (double) steps / numberOfStates;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float border = Math.min(cx, cy) / 10;
        float radius = Math.min(cx, cy) - border;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(border);
        paint.setColor(borderColor);
        canvas.drawCircle(cx, cy, radius, paint);
        double angle = 2 * Math.PI * state / numberOfStates;
        float markerX = cx + (float) Math.sin(angle) * radius * 0.7f;
        float markerY = cy - (float) Math.cos(angle) * radius * 0.7f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(markerX, markerY, radius / 8, paint);
    }
}
