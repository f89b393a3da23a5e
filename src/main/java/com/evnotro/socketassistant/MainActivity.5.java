/*
 * Binds the controls of the main monitoring screen and wires their listeners to a set of mutable
 * state fields. Four chart panels choose which series each chart axis labels and how its values
 * are formatted. The voltage and current set buttons, and the two rows that copy them, enter one
 * of two exclusive digit-editing modes. The left and right buttons then move a yellow highlight
 * across the voltage digits cell1–cell4 or the current digits cell5–cell8. The key, save and
 * temperature controls flip flags, and the temperature unit is saved to shared preferences.
 * bindViews must run before any of this is used, because several listeners read views that are
 * assigned further down the same method.
 */
package com.evnotro.socketassistant;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.d.g;
import com.evnotro.socketassistant.internet.InterAlertActivity;
import com.timqi.sectorprogressview.ColorfulRingProgressView;
import java.text.DecimalFormat;

/**
 * Holds the widgets found in bindViews and the UI state that its listeners change; the instance
 * initializer gives that state its starting values.
 */
public class MainActivity extends BaseActivity  {

    private TextView tvReceiveSpeed;
    private TextView tvPing;
    private TextView currentText;
    private TextView outputPowerText;
    private TextView currentText2;
    private TextView inputVoltageText;
    private TextView inVText;
    private ImageButton keyButton;
    private ImageView ivLogo, cvccIcon;
    private ImageView ivWifi;
    private TextView systemTemperText,batteryTemperText ;
    private TextView cell1, cell2, cell3, cell4, cell5, cell6, cell7, cell8, cell9;
    private TextView fileNameView;

    private TextView batteryText;
    private TextView ampHourText;
    private TextView mWhText;

    ColorfulRingProgressView voltageRing;
    ColorfulRingProgressView powerRing;
    ColorfulRingProgressView currentRing;
    ColorfulRingProgressView energyRing;
    private ImageView ivStatus;
    private ImageView batteryIcon;
    private TextView deviceIdText;
    private TextView auxText;
    private ImageButton currentSetButton;
    private ImageButton voltageSetButton;
    private TextView interStatusView;
    private ImageButton btnShare;
    private ImageButton btnSave;
    private ImageButton btnClear;

    /**
     * 0 after the voltage set button (or the linear row) is pressed, 1 after the current set
     * button (or the linear2 row).
     */
    private int outputState;

    /**
     * Set to true by the key and save touch handlers, together with a new commandState.
     */
    private boolean awaitingAck;
    /**
     * Becomes 1 on every key button press and is never reset in this class.
     */
    private int keyLockState;
    /**
     * Chooses which view is highlighted as the second current digit: 0 uses cell6, 1 uses cell9
     * (the point2 view). Any other value highlights neither.
     */
    private int arrayMode;

    /**
     * Set to 1 when the save button is pressed down.
     */
    private int modeState;
    /**
     * Holds the last command requested by a control: 1 from the key button, 4 from the save
     * button.
     */
    private int commandState;
    /**
     * True while the current digits are being edited. The set handlers keep it the opposite of
     * currentSetOn, and save clears both.
     */
    private boolean currentSetMode;
    /**
     * True while the voltage digits are being edited.
     */
    private boolean currentSetOn;
    /**
     * Highlighted voltage digit: 2, 3 or 4 for cell2–cell4, and 5 before a set button is pressed
     * or after save.
     */
    private int knobGroup1Mode;
    /**
     * Cursor used by the left and right buttons in voltage edit mode; its value picks which of
     * cell2–cell4 is yellow.
     */
    private int channelCount;
    /**
     * Cursor used by the left and right buttons in current edit mode, in the same way as
     * channelCount but for cell5–cell8.
     */
    private int connectionStage;
    /**
     * Highlighted current digit, on the same 2–5 scale as knobGroup1Mode.
     */
    private int currentSetLevel;
    /**
     * "00" at start, "08" after entering voltage edit, "09" after entering current edit.
     */
    private String defaultSuffix;
    /**
     * Inflated from set_arry_view in bindViews but not attached to any parent there.
     */
    private View arrayView;
    private AlertDialog.Builder alertBuilder;

    private LineChart chart;

    /**
     * While false, the set buttons and both edit rows ignore clicks, and the temperature toggle
     * writes placeholder readings.
     */
    private boolean connected;
    /**
     * Toggled on each key button press; false shows key_off and true shows key_on.
     */
    private boolean keyEnabled;
    /**
     * Picks the right axis series: true formats it as current in amps, false as input voltage.
     */
    private boolean currentSelected;
    /**
     * Saved under "temperatureFlag"; false shows ℃ and true shows ℉.
     */
    private boolean temperatureFahrenheit;
    /**
     * Despite its name, records the left axis choice: true when the voltage panel is selected,
     * false when the power panel is.
     */
    private boolean autoScroll;

    private TextView pointView;
    private TextView point2View;

    Menu menu;
    MenuItem menuItem;

    // 构造初始化
    {
        // These defaults put both digit cursors on the "not editing" value 5, start with neither
        // edit mode active, and treat the device as disconnected until something sets connected.
        arrayMode = 0;
        defaultSuffix = "00";
        autoScroll = true;
        currentSelected = true;
        keyEnabled = true;
        modeState = 0;
        channelCount = 1;
        currentSetOn = false;
        connectionStage = 1;
        currentSetMode = false;
        knobGroup1Mode = 5;
        currentSetLevel = 5;
        connected = false;
        keyLockState = 0;
        temperatureFahrenheit = false;
        awaitingAck = false;
        menu = null;
        menuItem = null;
    }

    /**
     * Looks up each widget, applies the shared font and registers all listeners. Listeners only
     * read the fields they use when they fire, so fields assigned later in this method are in
     * place by the first click.
     */
    private void bindViews() {
        Typeface.createFromAsset(getAssets(), "DIGITAL-7MONO.TTF");
        // This typeface is applied to every numeric readout below, so a missing asset would fail
        // before any view is bound.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "UNIVERSANS570_PP-NORMAL.TTF");

        tvPing = (TextView) findViewById(R.id.textViewUdata);
        tvPing.setTypeface(typeface);
        currentText2 = (TextView) findViewById(R.id.textViewIdata);
        currentText2.setTypeface(typeface);
        cell1 = (TextView) findViewById(R.id.textViewUdata_1);
        cell1.setTypeface(typeface);
        cell2 = (TextView) findViewById(R.id.textViewUdata_2);
        cell2.setTypeface(typeface);
        cell3 = (TextView) findViewById(R.id.textViewUdata_3);
        cell3.setTypeface(typeface);
        cell4 = (TextView) findViewById(R.id.textViewUdata_4);
        cell4.setTypeface(typeface);
        this.pointView = (TextView) findViewById(R.id.point);
        pointView.setTypeface(typeface);
        this.point2View = (TextView) findViewById(R.id.point2);
        point2View.setTypeface(typeface);
        tvReceiveSpeed = (TextView) findViewById(R.id.voltage);
        tvReceiveSpeed.setTypeface(typeface);

        // Tapping the internet status text opens InterAlertActivity on top of this screen.
        this.interStatusView = (TextView) findViewById(R.id.interStatus);
        interStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, InterAlertActivity.class);
                startActivity(intent);
            }
        });

        this.voltageSetButton = (ImageButton) findViewById(R.id.U_set);
        // The voltage and current panels start highlighted, which matches the initial autoScroll
        // and currentSelected values of true.
        final LinearLayout voltageView = (LinearLayout) findViewById(R.id.voltageView);
        voltageView.setBackgroundResource(R.drawable.view_knob_shap);
        final LinearLayout currentView = (LinearLayout) findViewById(R.id.currentView);
        currentView.setBackgroundResource(R.drawable.view_knob_shap);
        final LinearLayout powerView = (LinearLayout) findViewById(R.id.powerView);
        final LinearLayout inputView = (LinearLayout) findViewById(R.id.inputView);

        // The voltage and power panels form one pair and the current and input panels form
        // another. Selecting one panel highlights it, resets its partner's background and replaces
        // the formatter of that pair's axis.
        voltageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the flag is set just before the check, the branch always runs. For
                // example, a left axis value of 12.5 is shown as "12.50V".
                autoScroll = true;
                if (autoScroll) {
                    voltageView.setBackgroundResource(R.drawable.view_knob_shap);
                    powerView.setBackgroundResource(R.drawable.view_chart_shape);
                    chart.getAxisLeft().a(new g() {
                        @Override
                        public String a(float yValue, com.github.mikephil.charting.components.a_2 paramAxisBase) {
                            // A new DecimalFormat is created for each label. "0.00" keeps two
                            // decimals, so 3 becomes "3.00".
                            return new DecimalFormat("0.00").format(yValue) + "V";
                        }
                    });
                }
                // Every panel click ends by calling V_I_SetOff after the axis formatter has been
                // swapped.
                V_I_SetOff();
            }
        });

        currentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects current for the right axis. With "0.000", a value of 1.5 is labelled
                // "1.500A".
                currentSelected = true;
                if (currentSelected) {
                    currentView.setBackgroundResource(R.drawable.view_knob_shap);
                    inputView.setBackgroundResource(R.drawable.view_chart_shape);
                    chart.getAxisRight().a(new g() {
                        @Override
                        public String a(float yValue, com.github.mikephil.charting.components.a_2 paramAxisBase) {
                            return new DecimalFormat("0.000").format(yValue) + "A";
                        }
                    });
                }
                V_I_SetOff();
            }
        });

        powerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects power for the left axis. With "0.00" and a "W" suffix, 24 is labelled
                // "24.00W".
                autoScroll = false;
                if (!autoScroll) {
                    powerView.setBackgroundResource(R.drawable.view_knob_shap);
                    voltageView.setBackgroundResource(R.drawable.view_chart_shape);
                    chart.getAxisLeft().a(new g() {
                        @Override
                        public String a(float yValue, com.github.mikephil.charting.components.a_2 paramAxisBase) {
                            return new DecimalFormat("0.00").format(yValue) + "W";
                        }
                    });
                }
                V_I_SetOff();
            }
        });

        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects input voltage for the right axis. The "00.00" pattern pads the integer
                // part, so 5.3 is labelled "05.30V".
                currentSelected = false;
                if (!currentSelected) {
                    inputView.setBackgroundResource(R.drawable.view_knob_shap);
                    currentView.setBackgroundResource(R.drawable.view_chart_shape);
                    chart.getAxisRight().a(new g() {
                        @Override
                        public String a(float yValue, com.github.mikephil.charting.components.a_2 paramAxisBase) {
                            return new DecimalFormat("00.00").format(yValue) + "V";
                        }
                    });
                }
                V_I_SetOff();
            }
        });

        // The linear row repeats the voltage set button's handler line for line, so the two must
        // be changed together.
        LinearLayout setArrayMode = (LinearLayout) findViewById(R.id.linear);
        setArrayMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!connected)
                    return;
                // Enters voltage edit mode, leaves current edit mode, and places the cursor on
                // cell4, the last digit, shown in yellow.
                currentSetOn = true;
                currentSetMode = false;
                defaultSuffix = "08";
                // currentSetButton is assigned further down in bindViews; it has its value by the
                // time a click arrives.
                voltageSetButton.setBackgroundResource(R.drawable.set_a_on);
                currentSetButton.setBackgroundResource(R.drawable.set_i_off);
                outputState = 0;
                resetTabColors();
                channelCount = 4;
                cell1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                cell2.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                cell3.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                cell4.setBackgroundColor(Color.YELLOW);
                knobGroup1Mode = 4;
            }
        });

        // The linear2 row repeats the current set button's handler line for line, so the two must
        // be changed together.
        LinearLayout staircaseMode = (LinearLayout) findViewById(R.id.linear2);
        staircaseMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!connected)
                    return;
                // Enters current edit mode, leaves voltage edit mode, and places the cursor on
                // cell8. cell5–cell9 are only assigned later in bindViews.
                currentSetMode = true;
                currentSetOn = false;
                defaultSuffix = "09";
                voltageSetButton.setBackgroundResource(R.drawable.set_v_off);
                currentSetButton.setBackgroundResource(R.drawable.set_i_on);
                outputState = 1;
                resetHeaderColors();
                connectionStage = 4;
                cell5.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                // With arrayMode 0 the second digit is cell6; with 1 it is the decimal point view
                // cell9.
                if (arrayMode == 0)
                    cell6.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                else if (arrayMode == 1)
                    cell9.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                cell7.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                cell8.setBackgroundColor(Color.YELLOW);
                currentSetLevel = 4;
            }
        });

        // Pressing voltage set while disconnected does nothing.
        voltageSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!connected)
                    return;
                currentSetOn = true;
                currentSetMode = false;
                defaultSuffix = "08";
                voltageSetButton.setBackgroundResource(R.drawable.set_a_on);
                currentSetButton.setBackgroundResource(R.drawable.set_i_off);
                outputState = 0;
                resetTabColors();
                channelCount = 4;
                cell1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                cell2.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                cell3.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                cell4.setBackgroundColor(Color.YELLOW);
                knobGroup1Mode = 4;
            }
        });

        currentSetButton = (ImageButton) findViewById(R.id.I_set);
        currentSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!connected)
                    return;
                currentSetMode = true;
                currentSetOn = false;
                defaultSuffix = "09";
                voltageSetButton.setBackgroundResource(R.drawable.set_v_off);
                currentSetButton.setBackgroundResource(R.drawable.set_i_on);
                outputState = 1;
                resetHeaderColors();
                connectionStage = 4;
                cell5.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                if (arrayMode == 0)
                    cell6.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                else if (arrayMode == 1)
                    cell9.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                cell7.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                cell8.setBackgroundColor(Color.YELLOW);
                currentSetLevel = 4;
            }
        });

        cell5 = (TextView) findViewById(R.id.textViewIdata_1);
        cell5.setTypeface(typeface);

        // cell9 is bound to the same point2 view as point2View, so changing one changes the other.
        this.cell9 = (TextView) findViewById(R.id.point2);
        cell9.setTypeface(typeface);
        cell9.setText(".");

        cell6 = (TextView) findViewById(R.id.textViewIdata_2);
        cell6.setTypeface(typeface);
        cell6.setText("0");

        cell7 = (TextView) findViewById(R.id.textViewIdata_3);
        cell7.setTypeface(typeface);
        cell8 = (TextView) findViewById(R.id.textViewIdata_4);
        cell8.setTypeface(typeface);

        currentText = (TextView) findViewById(R.id.current);
        currentText.setTypeface(typeface);

        outputPowerText = (TextView) findViewById(R.id.textViewWdata);
        outputPowerText.setTypeface(typeface);

        inVText = (TextView) findViewById(R.id.textViewInV);
        inVText.setTypeface(typeface);

        // Four ring progress views, one each for voltage, current, power and the IU ring.
        // bindViews only looks them up.
        this.voltageRing = (ColorfulRingProgressView) findViewById(R.id.U_crpv);
        this.currentRing = (ColorfulRingProgressView) findViewById(R.id.I_crpv2);
        powerRing = (ColorfulRingProgressView) findViewById(R.id.P_crpv3);
        energyRing = (ColorfulRingProgressView) findViewById(R.id.IU_crpv4);

        this.keyButton = (ImageButton) findViewById(R.id.buttonKey);
        this.keyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press flips keyEnabled, queues command 1 and raises awaitingAck. The button
                // image follows the new keyEnabled value.
                if (v != null) {
                    keyLockState = 1;
                    keyEnabled = !keyEnabled;
                    commandState = 1;
                    awaitingAck = true;
                    if (!keyEnabled)
                        keyButton.setBackgroundResource(R.drawable.key_off);
                    else
                        keyButton.setBackgroundResource(R.drawable.key_on);
                }
            }
        });

        // Lock, protection and CV/CC indicators start in their off or normal images.
        this.ivLogo = (ImageView) findViewById(R.id.image_lock);
        ivLogo.setImageResource(R.drawable.lock_off);
        ivWifi = (ImageView) findViewById(R.id.image_ovp);
        ivWifi.setImageResource(R.drawable.normal);
        cvccIcon = (ImageView) findViewById(R.id.image_ocp);
        cvccIcon.setImageResource(R.drawable.cv_off);

        auxText = (TextView) findViewById(R.id.systemLight);

        systemTemperText = (TextView) findViewById(R.id.systemTemper);
        this.ivStatus = (ImageView) findViewById(R.id.temperMode);
        // Flips the temperature unit, saves it with commit, which writes synchronously, and
        // updates the unit icon. When disconnected, both temperature texts also show zero in the
        // new unit.
        ivStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temperatureFahrenheit = !temperatureFahrenheit;
                SharedPreferences sharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("temperatureFlag", temperatureFahrenheit);
                editor.commit();
                if (!temperatureFahrenheit)
                    ivStatus.setImageResource(R.drawable.temperc);
                else
                    ivStatus.setImageResource(R.drawable.temperf);

                if (!connected) {
                    if (!temperatureFahrenheit) {
                        systemTemperText.setText("00℃");
                        // batteryTemperText is assigned after this listener is registered; it has
                        // its value before any click can happen.
                        batteryTemperText.setText("00℃");
                    } else {
                        systemTemperText.setText("00℉");
                        batteryTemperText.setText("00℉");
                    }
                }
            }
        });
        // Looks up the same systemTemper view a second time and stores it in the same field again.
        systemTemperText = (TextView) findViewById(R.id.systemTemper);

        fileNameView = (TextView) findViewById(R.id.ProductModel);
        deviceIdText = (TextView) findViewById(R.id.ProductSN);
        inputVoltageText = (TextView) findViewById(R.id.ProductFirmware);

        batteryIcon = (ImageView) findViewById(R.id.batteryImage);
        batteryIcon.setImageResource(R.drawable.battery_off);

        batteryText = (TextView) findViewById(R.id.batteryVoltage);
        batteryTemperText = (TextView) findViewById(R.id.batteryTemper);

        ampHourText = (TextView) findViewById(R.id.mAh);
        mWhText = (TextView) findViewById(R.id.mWh);

        // The dialog builder and the inflated array view are only prepared here; bindViews shows
        // no dialog.
        alertBuilder = new AlertDialog.Builder(this);
        arrayView = View.inflate(this, R.layout.set_arry_view, null);

        // Moves the highlighted digit one step to the left
        this.btnClear = (ImageButton) findViewById(R.id.leftButton);
        // Works only on ACTION_DOWN (0) and only in an active edit mode. It moves the cursor left
        // and wraps at the low end: from cell4 the highlights go 3, 2, then back to 4. Returning
        // false lets the button's own touch handling still run.
        btnClear.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == 0) {
                    if (currentSetOn) {
                        // Trace from 4 (after voltage set): 3 lands in the ">= 3" branch (cell3,
                        // mode 3). 2 selects cell2. 1 falls into "<= 1" and resets to 4 (cell4).
                        --channelCount;
                        if (channelCount <= 1) {
                            channelCount = 4;
                            cell1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell2.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell3.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell4.setBackgroundColor(Color.YELLOW);
                            knobGroup1Mode = 4;
                        } else if (channelCount == 2) {
                            cell1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell2.setBackgroundColor(Color.YELLOW);
                            cell3.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell4.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            knobGroup1Mode = 2;
                        } else if (channelCount >= 3) {
                            // Clamping to 3 keeps the cursor in range even if channelCount started
                            // above 4.
                            channelCount = 3;
                            cell1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell2.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell3.setBackgroundColor(Color.YELLOW);
                            cell4.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            knobGroup1Mode = 3;
                        }
                    }
                    if (currentSetMode) {
                        // Follows the same steps as the voltage cursor, but moves the yellow
                        // highlight across cell8, cell7 and cell6 or cell9, and stores the level
                        // in currentSetLevel.
                        --connectionStage;
                        if (connectionStage <= 1) {
                            connectionStage = 4;
                            cell5.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            if (arrayMode == 0)
                                cell6.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            else if (arrayMode == 1)
                                cell9.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell7.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell8.setBackgroundColor(Color.YELLOW);
                            currentSetLevel = 4;
                        } else if (connectionStage == 2) {
                            cell5.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            if (arrayMode == 0)
                                cell6.setBackgroundColor(Color.YELLOW);
                            else if (arrayMode == 1)
                                cell9.setBackgroundColor(Color.YELLOW);
                            cell7.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell8.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            currentSetLevel = 2;
                        } else if (connectionStage >= 3) {
                            connectionStage = 3;
                            cell5.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            if (arrayMode == 0)
                                cell6.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            else if (arrayMode == 1)
                                cell9.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell7.setBackgroundColor(Color.YELLOW);
                            cell8.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            currentSetLevel = 3;
                        }
                    }
                } else {
                    int action = event.getAction();
                }
                return false;
            }
        });

        this.btnSave = (ImageButton) findViewById(R.id.setButton);
        // On ACTION_DOWN it queues command 4 with awaitingAck and exits both edit modes. Both
        // digit levels go back to 5, their starting value, so no further left or right press
        // changes the highlight until a set button is pressed again.
        btnSave.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == 0) {
                    modeState = 1;
                    knobGroup1Mode = 5;
                    currentSetLevel = 5;
                    commandState = 4;
                    awaitingAck = true;
                    currentSetMode = false;
                    currentSetOn = false;
                } else {
                    int action = event.getAction();
                }
                return false;
            }
        });

        // Moves the highlighted digit one step to the right
        this.btnShare = (ImageButton) findViewById(R.id.rightButton);
        // Moves the cursor right on ACTION_DOWN while an edit mode is active, and wraps when the
        // count reaches 4. The branches are tested in order, so the wrap test comes first.
        btnShare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == 0) {
                    if (currentSetOn) {
                        ++channelCount;
                        // Trace from 4 (after voltage set): 5 wraps to 1 with cell4 yellow. Then 2
                        // gives cell2, 3 gives cell3, and 4 wraps again to 1 with cell4.
                        if (channelCount >= 4) {
                            channelCount = 1;
                            cell1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell2.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell3.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell4.setBackgroundColor(Color.YELLOW);
                            knobGroup1Mode = 4;
                        } else if (channelCount == 2) {
                            cell1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell2.setBackgroundColor(Color.YELLOW);
                            cell3.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell4.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            knobGroup1Mode = 2;
                        } else if (channelCount >= 3) {
                            cell1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell2.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell3.setBackgroundColor(Color.YELLOW);
                            cell4.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            knobGroup1Mode = 3;
                        }
                    }
                    if (currentSetMode) {
                        // Follows the same wrap as the voltage row: reaching 4 or more stores 1
                        // but keeps cell8 yellow with level 4. The next presses give 2 (the second
                        // digit) and then 3 (cell7).
                        ++connectionStage;
                        if (connectionStage >= 4) {
                            connectionStage = 1;
                            cell5.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            if (arrayMode == 0)
                                cell6.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            else if (arrayMode == 1)
                                cell9.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell7.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell8.setBackgroundColor(Color.YELLOW);
                            currentSetLevel = 4;
                        } else if (connectionStage == 1) {
                            cell5.setBackgroundColor(Color.YELLOW);
                            if (arrayMode == 0)
                                cell6.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            else if (arrayMode == 1)
                                cell9.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell7.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell8.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            currentSetLevel = 1;
                        } else if (connectionStage == 2) {
                            cell5.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            if (arrayMode == 0)
                                cell6.setBackgroundColor(Color.YELLOW);
                            else if (arrayMode == 1)
                                cell9.setBackgroundColor(Color.YELLOW);
                            cell7.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell8.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            currentSetLevel = 2;
                        } else if (connectionStage == 3) {
                            cell5.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            if (arrayMode == 0)
                                cell6.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            else if (arrayMode == 1)
                                cell9.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell7.setBackgroundColor(Color.YELLOW);
                            cell8.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            currentSetLevel = 3;
                        }
                    }
                } else {
                    int action = event.getAction();
                }
                return false;
            }
        });
    }
}
