/*
 * Stand-in for SinglePicker of cn.qqtheme.framework, written for this project: only the members
 * the app calls.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import java.util.List;

/**
 * A dialog with a cancel/confirm bar over a wheel of the items' toString texts. Confirming calls
 * the OnItemPickListener with the index and item under the wheel; cancelling calls nothing.
 */
public class SinglePicker<T> {

    /** Receives the confirmed pick. */
    public interface OnItemPickListener<T> {
        void onItemPicked(int index, T item);
    }

    private final Activity activity;
    private final List<T> items;
    private int selectedIndex;
    private boolean cycle = true;
    private boolean canceledOnTouchOutside = true;
    private int lineColor = Color.LTGRAY;
    private int backgroundColor = Color.WHITE;
    private int textColor = Color.BLACK;
    private int topBackgroundColor = Color.WHITE;
    private int cancelTextColor = Color.BLACK;
    private int submitTextColor = Color.BLACK;
    private OnItemPickListener<T> listener;

    public SinglePicker(Activity activity, List<T> items) {
        this.activity = activity;
        this.items = items;
    }

    /** Sets whether the wheel wraps from the last item to the first. */
    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    /** Sets the item the wheel starts on. */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /** Sets whether a touch outside the dialog closes it. */
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    /** Sets the colour of the line between the top bar and the wheel. */
    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    /** Sets the wheel's background colour. */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /** Sets the item text colour (on Android 10 and later, where the wheel supports it). */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /** Sets the top bar's background colour. */
    public void setTopBackgroundColor(int topBackgroundColor) {
        this.topBackgroundColor = topBackgroundColor;
    }

    /** Sets the cancel text colour. */
    public void setCancelTextColor(int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
    }

    /** Sets the confirm text colour. */
    public void setSubmitTextColor(int submitTextColor) {
        this.submitTextColor = submitTextColor;
    }

    public void setOnItemPickListener(OnItemPickListener<T> listener) {
        this.listener = listener;
    }

    /** Shows the picker dialog. */
    public void show() {
        LinearLayout bar = new LinearLayout(activity);
        bar.setBackgroundColor(topBackgroundColor);
        TextView cancel = barButton(bar, android.R.string.cancel, cancelTextColor, Gravity.START);
        TextView submit = barButton(bar, android.R.string.ok, submitTextColor, Gravity.END);
        View line = new View(activity);
        line.setBackgroundColor(lineColor);

        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).toString();
        }
        final NumberPicker wheel = new NumberPicker(activity);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setWrapSelectorWheel(cycle);
        wheel.setValue(selectedIndex);
        wheel.setBackgroundColor(backgroundColor);
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.setTextColor(textColor);
        }

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        root.addView(wheel);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(root).create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onItemPicked(wheel.getValue(), items.get(wheel.getValue()));
                }
            }
        });
        dialog.show();
    }

    private TextView barButton(LinearLayout bar, int text, int color, int gravity) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextColor(color);
        button.setGravity(gravity);
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }
}
