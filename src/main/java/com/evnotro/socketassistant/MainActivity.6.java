/*
 * Main screen of a socket-based instrument assistant, built around a numeric field commandState.
 * Each click handler records the user's intent there as a code: 2 after the single picker, 6 after
 * a time sync, 7 or 8 from the array dialog, 3 or 0 when that dialog closes. The handlers also
 * store the values that go with that intent in fields, such as the picked index, scaled setpoints
 * and the broken-down clock time. The chart, ring gauges and chat-style log (entries plus adapter)
 * display readings. onDestroy tears down the connection and the Handler's queued runnable.
 */
package com.evnotro.socketassistant;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import cn.qqtheme.framework.picker.SinglePicker;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.evnotro.socketassistant.connection.SocketConnection;
import com.evnotro.socketassistant.log.ChatAdapter;
import com.evnotro.socketassistant.log.ChatMessage;
import com.evnotro.socketassistant.model.PickerItem;
import com.evnotro.socketassistant.util.DeviceInfo;
import com.timqi.sectorprogressview.ColorfulRingProgressView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";

    //标志
    private int commandState = 0;
    /**
     * Receives the index reported by the single picker's listener; it stays unchanged until the
     * user actually picks an item.
     */
    private int configValue;
    /**
     * Id of the array slot chosen in onArrayPicker (1 to 9); it is shown in the dialog as "M"
     * followed by the id, so id 3 gives "M3".
     */
    private int arrayIndex = 1;
    private int auxCode;
    private boolean isConnecting = false;
    private boolean temperatureFahrenheit = false;//摄氏度模式

    //连接
    private SocketConnection connection;
    EditText addressInput;

    //界面
    private DrawerLayout drawerLayout;
    private TextView localIpView;
    private TextView statusView;
    private ImageView ivStatus;//温度模式
    ColorfulRingProgressView voltageRing;
    ColorfulRingProgressView powerRing;
    ColorfulRingProgressView currentRing;
    ColorfulRingProgressView energyRing;



    private ChatAdapter adapter;
    private List<ChatMessage> entries = new ArrayList<>();
    private LineChart chart;//图

    private AlertDialog.Builder alertBuilder;
    private View arrayView;

    private TextView arrayVoltageRead;
    private TextView arrayCurrentRead;
    private TextView arrayOutVoltageText;
    private TextView arrayOcpRead;
    private EditText arrayVoltageInput;
    private EditText arrayCurrentInput;
    private EditText arrayOutVoltageInput;
    private EditText arrayOcpWrite;

    /**
     * Selects the scale for the current and OCP inputs in the array dialog: 0 multiplies by 1000,
     * 1 by 100. Any other value leaves chartIndex and chartRange untouched.
     */
    private int arrayMode = 0;//Runmode 运行模式
    /**
     * Together with the next three fields, this holds the array dialog's inputs as integers:
     * countSamples and chartOffset are the voltage and OVP inputs times 100, while chartIndex and
     * chartRange are the current and OCP inputs scaled by arrayMode.
     */
    private int chartIndex;//Ichx_set_write_value
    private int chartOffset;//OVP_set_write_value
    private int chartRange;//OCP_set_write_value
    private int countSamples;//Vset_write_value
    private boolean arrayPicked = false;//标志
    /**
     * Turns false while any of the four array input fields has focus, and back to true when focus
     * leaves or the dialog closes.
     */
    private boolean arrayWriteEnabled = true;//标志


    //选项菜单
    Menu optionsMenu = null;
    MenuItem connectMenuItem = null;


    /**
     * The runnable is removed from this handler in onDestroy, so neither may be null by the time
     * the activity is destroyed.
     */
    Handler handler;
    Runnable pollRunnable;


    /**
     * 初始化图
     */

    private void initChart() {

        // voltage
        ArrayList<Entry> entries = new ArrayList<>();
        // Six placeholder points at x = 0..5, all at y = 0. This local list shadows the entries
        // field that backs the chat log.
        for (int i = 0; i <= 5; i++) {
            entries.add(new Entry(i, 0f));
        }
        LineDataSet voltageSet = new LineDataSet(entries, getString(R.string.chartU));
        voltageSet.b(Color.GREEN);
        voltageSet.c(false);
        voltageSet.b(false);

        // current
        entries = new ArrayList<>();
        for (int i = 0; i <= 5; i++) {
            entries.add(new Entry(i, 0f));
        }
        LineDataSet currentSet = new LineDataSet(entries, getString(R.string.chartI));
        currentSet.b(getResources().getColor(R.color.IOUT));
        currentSet.c(false);
        currentSet.b(false);

        // data
        LineData lineData = new LineData();
        lineData.a(voltageSet);
        lineData.a(currentSet);
        lineData.a(false);
        chart.setData(lineData);
    }


    @Override
    public void onStart() {
        super.onStart();
        localIpView.setText(DeviceInfo.getInfo(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button does anything, opening the drawer from the start edge. The method
        // still returns true for every item.
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(Gravity.START);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // connection is dereferenced without a check, so it must have been assigned before the
        // activity is destroyed.
        connection.disconnect();
        handler.removeCallbacks(pollRunnable);//移除handler对象中队列中的runnable对象
    }

    //滑轮控件
    public void onSinglePicker(View view) {
        // Six items with ids 1..6 labelled "0".."5"; the picker is preselected from auxCode.
        List<PickerItem> list = new ArrayList<>();
        list.add(new PickerItem(1, "0"));
        list.add(new PickerItem(2, "1"));
        list.add(new PickerItem(3, "2"));
        list.add(new PickerItem(4, "3"));
        list.add(new PickerItem(5, "4"));
        list.add(new PickerItem(6, "5"));
        final SinglePicker<PickerItem> picker = new SinglePicker<>(this, list);
        picker.b(false);
        picker.a(auxCode);
        picker.b(true);
        picker.a(true);
        picker.b(0xFF888888);
        picker.g(Color.parseColor("#EEE5DE"));
        picker.f(0xFF000000);
        picker.c(Color.parseColor("#DCDCDC"));
        picker.d(0xFF000000);
        picker.e(0xFF000000);
        picker.a(true);
        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<PickerItem>() {
            @Override
            public void onItemPicked(int index, PickerItem item) {
                // Runs only when the user confirms a pick. Closing the picker without picking
                // leaves configValue and isConnecting unchanged.
                isConnecting = true;
                configValue = index;
            }
        });
        picker.h();
        // Set right after the picker is shown, without waiting for a pick, so commandState is
        // already 2 even if the picker is dismissed.
        commandState = 2;
        V_I_SetOff();
    }


    //array mode   滑轮控件
    public void onArrayPicker(View view) {

        List<PickerItem> list = new ArrayList<>();

        // Nine slots whose ids match their labels, 1..9.
        list.add(new PickerItem(1, "1"));
        list.add(new PickerItem(2, "2"));
        list.add(new PickerItem(3, "3"));
        list.add(new PickerItem(4, "4"));
        list.add(new PickerItem(5, "5"));
        list.add(new PickerItem(6, "6"));
        list.add(new PickerItem(7, "7"));
        list.add(new PickerItem(8, "8"));
        list.add(new PickerItem(9, "9"));

        final SinglePicker<PickerItem> picker = new SinglePicker<>(this, list);
        picker.b(false);
        picker.a(1);
        picker.b(true);
        picker.a(true);
        picker.b(0xFF888888);
        picker.g(Color.parseColor("#EEE5DE"));
        picker.f(0xFF000000);
        picker.c(Color.parseColor("#C0C0C0"));
        picker.f(0xFF000000);
        picker.d(0xFF000000);
        picker.e(0xFF000000);
        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<PickerItem>() {
            @Override
            public void onItemPicked(int index, PickerItem item) {
                // Everything below runs per pick. Each pick creates a new dialog and rewires the
                // listeners, and the view is reused only while arrayView is still set.
                showToast("index=" + index + ", id=" + item.getId() + ", name=" + item.getName());
                arrayIndex = item.getId();
                showToast("arrayselect:" + arrayIndex);
                arrayPicked = true;
                commandState = 7;

                // arrayView is set back to null by every close path below, so the next pick
                // re-inflates a clean layout.
                if (arrayView == null) {
                    arrayView = getLayoutInflater().inflate(R.layout.set_arry_view, null);
                }

                arrayVoltageInput = arrayView.findViewById(R.id.arr_VoltageWrite);
                // Each of the four inputs gets the same focus rule, so arrayWriteEnabled is false
                // exactly while one of them is being edited.
                arrayVoltageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            arrayWriteEnabled = false;
                        } else {
                            arrayWriteEnabled = true;
                        }
                    }
                });

                arrayCurrentInput = arrayView.findViewById(R.id.arr_CurrentWrite);
                arrayCurrentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            arrayWriteEnabled = false;
                        } else {
                            arrayWriteEnabled = true;
                        }
                    }
                });

                arrayOutVoltageInput = arrayView.findViewById(R.id.arr_OvpWrite);
                arrayOutVoltageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            arrayWriteEnabled = false;
                        } else {
                            arrayWriteEnabled = true;
                        }
                    }
                });

                arrayOcpWrite = arrayView.findViewById(R.id.arr_OcpWrite);
                arrayOcpWrite.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            arrayWriteEnabled = false;
                        } else {
                            arrayWriteEnabled = true;
                        }
                    }
                });
                arrayVoltageRead = arrayView.findViewById(R.id.arr_VoltageRead);
                arrayCurrentRead = arrayView.findViewById(R.id.arr_CurrentRead);
                arrayOutVoltageText = arrayView.findViewById(R.id.arr_OvpRead);
                arrayOcpRead = arrayView.findViewById(R.id.arr_OcpRead);
                Log.e(TAG, "arrayWriteStatus" + arrayWriteEnabled);

                ImageButton closeButton = arrayView.findViewById(R.id.alertExit);
                TextView indexView = arrayView.findViewById(R.id.array_index);
                indexView.setText("M" + arrayIndex);
                Button writeButton = arrayView.findViewById(R.id.Write_Commend_Button);
                Button writeButton1 = arrayView.findViewById(R.id.CallOut_Commend_Button);
                // alertBuilder must already be initialised; a new dialog is created each time but
                // shares the builder's settings.
                final AlertDialog dialog = alertBuilder.create();
                dialog.setView(arrayView);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                writeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Voltage and OVP are scaled by 100, so "5" becomes 500 and "60"
                            // becomes 6000. An empty or non-numeric field throws
                            // NumberFormatException, caught below.
                            countSamples = (int) (Float.parseFloat(arrayVoltageInput.getText().toString()) * 100);//Vset_write_value
                            chartOffset = (int) (Float.parseFloat(arrayOutVoltageInput.getText().toString()) * 100);//OVP_set_write_value
                            // In mode 0, current "1.5" becomes 1500; in mode 1 it becomes 150.
                            if (arrayMode == 0) {
                                chartIndex = (int) (Float.parseFloat(arrayCurrentInput.getText().toString()) * 1000);//Ichx_set_write_value
                                chartRange = (int) (Float.parseFloat(arrayOcpWrite.getText().toString()) * 1000);//OCP_set_write_value
                            } else if (arrayMode == 1) {
                                chartIndex = (int) (Float.parseFloat(arrayCurrentInput.getText().toString()) * 100);//chartIndex表示电流
                                chartRange = (int) (Float.parseFloat(arrayOcpWrite.getText().toString()) * 100);
                            }
                        } catch (NumberFormatException ex) {
                            // 输入为空或不是数字
                            showToast(getString(R.string.massage_InputError));
                            // Fields parsed before the failing one keep their new values; only the
                            // range check and the state change are skipped.
                            return;
                        }
                        Log.e(TAG, "arryVsetWriteValue:" + countSamples + ":" + chartIndex + ":" + chartOffset + ":" + chartRange);
                        // Upper limits in scaled units: 6000 is 60 V at ×100 or 6 A at ×1000, and
                        // 6200 is 62 or 6.2. Nothing checks a lower bound here.
                        if (countSamples > 6000 || chartIndex > 6000 || chartOffset > 6200 || chartRange > 6200) {
                            showToast(getString(R.string.massage_InputError));
                        } else {
                            Log.e(TAG, "arryVsetWriteValue:" + countSamples);
                            // Reached only when all four values pass. The dialog stays open, and
                            // focus is cleared so writing is re-enabled.
                            commandState = 8;
                            arrayVoltageInput.clearFocus();
                            arrayWriteEnabled = true;
                        }
                    }
                });
                writeButton1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes the dialog and sets commandState to 3. The close button below
                        // does the same but resets commandState to 0.
                        arrayView = null;
                        dialog.dismiss();
                        arrayWriteEnabled = true;
                        commandState = 3;
                    }
                });
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        arrayView = null;
                        dialog.dismiss();
                        arrayWriteEnabled = true;
                        commandState = 0;
                    }
                });
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // The search key is consumed and ignored. Any other key, on either down or
                        // up, resets the dialog state and returns false, so default handling such
                        // as back-dismiss still happens.
                        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return true; //默认返回 false
                        } else {
                            arrayView = null;
                            commandState = 0;
                            arrayWriteEnabled = true;
                        }

                        return false;
                    }
                });
            }

        });
        picker.h();
        V_I_SetOff();

    }


    private int counterW;
    private int counterX;
    private int counterY;
    private int counterZ;
    private int minute;
    private int receiveRate;

    public void onSynchronisedTime(View view) {
        Calendar calendar = Calendar.getInstance();
        //获取当前时间
        this.counterW = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 turns January into 1 and December into 12.
        this.counterX = calendar.get(Calendar.MONTH) + 1;
        this.counterY = calendar.get(Calendar.DAY_OF_MONTH);
        this.counterZ = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);
        this.receiveRate = calendar.get(Calendar.SECOND);
        System.out.println(counterW + "年" + counterX + "月" + counterY + "日" + counterZ + "时" + minute + "分" + receiveRate + "秒");
        // Marks a time sync as pending. The six fields above must be filled before this state is
        // set, which the order here guarantees.
        commandState = 6;

    }

    public void temperature(View view) {
        // Each call flips the unit. false means Celsius, matching the initial value and the
        // temperc icon.
        temperatureFahrenheit = !temperatureFahrenheit;
        SharedPreferences.Editor editor = getSharedPreferences("setting", MODE_PRIVATE).edit();
        editor.putBoolean("temperatureFlag", temperatureFahrenheit);
        // commit writes synchronously on the UI thread, so the flag is stored before the icon
        // changes. It is saved in the "setting" preferences under "temperatureFlag".
        editor.commit();

        if (!temperatureFahrenheit) {
            ivStatus.setImageResource(R.drawable.temperc);
        } else {
            ivStatus.setImageResource(R.drawable.temperf);
        }
        V_I_SetOff();
    }


    //添加log
    private void addEntry(ChatMessage message) {
        entries.add(message);
        // The index is taken after the add, so for a list that held 4 messages the new one is
        // reported at position 4.
        adapter.notifyItemInserted(entries.size() - 1);
    }


}
