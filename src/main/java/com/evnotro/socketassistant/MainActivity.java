/*
 * Holds the state of the app's main screen, an activity built on BaseActivity that tracks readings
 * from a device reached over a socket. The state covers voltage, current, power, energy,
 * temperature and capacity readings with their text views, ring gauges and min/max bounds, plus
 * set-point, protection and device-setting values. It also keeps a socket connection, a chat-style
 * message log, fixed-size per-second history buffers, flags for display and recording modes, and
 * handlers for timed work on the UI thread.
 */
package com.evnotro.socketassistant;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.github.mikephil.charting.charts.LineChart;
import com.evnotro.socketassistant.log.ChatMessage;
import com.evnotro.socketassistant.log.ChatAdapter;
import com.evnotro.socketassistant.connection.SocketConnection;
import com.evnotro.socketassistant.internet.NetworkChangeListener;
import com.timqi.sectorprogressview.ColorfulRingProgressView;
import it.beppi.knoblibrary.Knob;
import java.util.ArrayList;
import java.util.List;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;
import com.evnotro.socketassistant.common.HexUtils;
import com.evnotro.socketassistant.util.NetUtils;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import com.evnotro.socketassistant.connection.MessageListener;
import com.evnotro.socketassistant.esptouch.EsptouchActivity;
import com.evnotro.socketassistant.internet.NetworkMonitor;
import com.evnotro.socketassistant.util.ActivityInitializer;
import com.evnotro.socketassistant.util.DeviceInfo;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import java.text.DecimalFormat;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import com.evnotro.socketassistant.internet.InterAlertActivity;
import android.view.Gravity;
import android.widget.Button;
import cn.qqtheme.framework.picker.SinglePicker;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.evnotro.socketassistant.model.PickerItem;
import java.util.Calendar;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import com.alibaba.fastjson.JSONObject;
import com.evnotro.socketassistant.common.XlsExporter;
import com.zendatix.http.QuietOkHttp;
import com.zendatix.http.callback.StringCallBack;
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import okhttp3.Call;

public class MainActivity extends BaseActivity {
    /**
     * Being static, this flag belongs to the class rather than to one screen instance, so its
     * value outlives a recreated activity within the same process. It starts false.
     */
    // Set on the first back press; a second press within 2 seconds exits the app
    private static Boolean backPressed = false;
    private int voltageValue;
    private int currentValue;
    private int powerValue;
    private int energyValue;
    private int temperatureValue;
    private int capacityValue;
    private TextView voltageText;
    private TextView currentText;
    private TextView powerText;
    private TextView energyText;
    private TextView temperatureText;
    private TextView capacityText;
    private TextView firmwareText;
    private TextView inputCurrentText;
    private TextView inputPowerText;
    private TextView outputVoltageText;
    private TextView outputCurrentText;
    private TextView outputPowerText;
    private TextView modeText;
    private TextView statusText;
    private TextView versionText;
    private TextView addressText;
    private TextView timeText;
    private TextView countText;
    /**
     * The four ring gauges (here and at currentRing, powerRing and energyRing) are
     * package-private, unlike most view fields, so other classes in this package can reach them.
     * Ring gauges for voltage, current, power and energy.
     */
    ColorfulRingProgressView voltageRing;//仪表盘
    private long lastUpdateTime;
    private long elapsedTime;
    private long pauseTime;
    private long lastSaveTime;
    private int sampleCount;
    private ImageView connectionIcon;
    private TextView chartTitleText;
    private TextView chartValueText;
    private TextView chartUnitText;
    private TextView chartTimeText;
    private int minVoltage;
    private int maxVoltage;
    private int minCurrent;
    private int maxCurrent;
    private int minPower;
    private int maxPower;
    private int minEnergy;
    private int maxEnergy;
    private int minTemperature;
    private int maxTemperature;
    private int setVoltage;
    private int setCurrent;
    private int setPower;
    private int setTime;
    private LineChart lineChart;
    private ImageButton connectButton;
    private ImageView statusIcon;
    private ImageView wifiIcon;
    private ImageView lockIcon;
    private int hours;
    private int minutes;
    private int seconds;
    private TextView localIpText;
    private TextView remoteIpText;
    private int chartMinX;
    private int chartMaxX;
    private int chartMinY;
    private int chartMaxY;
    private TextView fileNameText;
    private TextView recordCountText;
    private TextView speedText;
    private long startTime;
    ColorfulRingProgressView currentRing;
    private ImageButton decreaseButton;
    private int stepValue;
    private ImageButton modeButton;
    private ImageButton lockButton;
    private ImageButton powerButton;
    private int knobMin;
    private int knobMax;
    private int missedCount;
    /**
     * 0 after the voltage set button (or the linear row) is pressed, 1 after the current set
     * button (or the linear2 row).
     */
    private int outputState;
    private int inputState;
    private ImageView knobIcon;
    /**
     * Rotary control configured in onCreate with ten states, 0 to 9, one per decimal digit; its
     * state callback is the only place where the digit views are edited.
     */
    private Knob knob;
    private int protectVoltage;
    private int protectCurrent;
    private int protectPower;
    private int protectTemperature;
    private int protectTime;
    private int protectCapacity;
    private int brightness;
    private int volume;
    private int language;
    private int backlightTime;
    private int fanSpeed;
    private int baudRate;
    private int knobPosition;
    private int knobStep;
    private int knobValue;
    private int lastKnobValue;
    private int knobMode;
    private int knobTarget;
    private ImageButton increaseButton;
    ColorfulRingProgressView powerRing; //power ring progress view.
    private int dialogIndex;
    private int dialogValue;
    private AlertDialog.Builder dialogBuilder;
    private View dialogView;
    private TextView dialogVoltageLabel;
    private TextView dialogCurrentLabel;
    private TextView dialogPowerLabel;
    private TextView dialogTimeLabel;
    private EditText voltageInput;
    private EditText currentInput;
    private EditText powerInput;
    private EditText timeInput;
    ColorfulRingProgressView energyRing;
    EditText sendInput;
    private SocketConnection socketConnection;
    private TextView logText;
    private ChatAdapter chatAdapter;
    /**
     * Drawer that is closed after any navigation item is handled.
     */
    //界面
    private DrawerLayout drawerLayout;  //侧滑菜单栏根布局
    /**
     * Side menu whose header shows the local IP and whose items open the language, about, address
     * and Esptouch actions.
     */
    private NavigationView navigationView;
    private String hostAddress;
    private int port;
    private int receiveCount;
    private int sendCount;
    /**
     * Holds the knob state from before the latest change; it is copied from lastKnobState at the
     * end of each change, so previousKnobState - lastKnobState is always old state minus new state.
     */
    private int previousKnobState;//上一次的旋钮状态
    /**
     * The log list is created eagerly and starts empty, so code that reads it never sees null.
     * This holds unless the field is reassigned.
     */
    private List<ChatMessage> messages = new ArrayList<>();
    private int messageCount = 0;
    /**
     * Starts false, so the screen begins in the disconnected state until a connection sets it.
     */
    private boolean isConnected = false;
    private int receivedBytes = 0;
    private int sentBytes = 0;
    /**
     * The device and slave addresses are kept as two-character strings rather than numbers. Both
     * start as "01".
     * Two hex digits placed at the front of every outgoing frame.
     * Two hex digits that become the first byte of the status request built after a successful
     * identification.
     */
    // 从机器地址
    private String deviceAddress = "01";
    private int currentIndex = 0;
    /**
     * Starts at 0 and is set to 1 in onCreate, after the title is set.
     */
    private int selectedIndex = 0;
    /**
     * Chooses the first chart line: true plots voltageData scaled by 1/100, false plots
     * powerHistory scaled by 1/100000 (1/10000 in arrayMode 1).
     * Records the left axis choice: true when the voltage panel is selected,
     * false when the power panel is.
     */
    private boolean voltageSelected = true;
    private boolean showChart = true;
    /**
     * Starts false, so the log begins in non-hex mode. voltageSelected and showChart start true.
     */
    private boolean showHex = false;
    private boolean isPaused = false;
    /**
     * Toggled on each key button press; false shows key_off and true shows key_on.
     */
    private boolean keyEnabled = true;
    private boolean keyLocked = false;
    private int outputMode = 0;
    private int inputMode = 0;
    private int channel = 1;
    private String slaveAddress = "01";
    private boolean isRecording = false;
    private int recordIndex = 0;
    private boolean beepEnabled = true;
    private String statusCode = "00";
    private int alarmState = 0;
    private int stepIndex = 1;
    private boolean isSetting = false;
    private int curveMode = 1;
    private boolean fahrenheit = false;
    /**
     * Both intervals start at 5. No unit is fixed by these declarations.
     */
    private int refreshInterval = 5;
    private int saveInterval = 5;
    // history buffers, one slot per second of a day
    private int[] voltageHistory = new int[86400];
    /**
     * Each int buffer of 86400 slots takes 86400 × 4 = 345,600 bytes, so the four numeric buffers
     * reserve about 1.38 MB as soon as the activity is constructed. The two String buffers hold
     * 86400 null references until they are filled.
     */
    private int[] currentHistory = new int[86400];
    private int[] powerHistory = new int[86400];
    private int[] temperatureHistory = new int[86400];
    private String[] timeHistory = new String[86400];
    private String[] rawHistory = new String[86400];
    /**
     * The history counters start empty: the step is 1, the count is 0 and the buffers are marked
     * not full.
     */
    private int historyStep = 1;
    private int historyCount = 0;
    private boolean historyFull = false;
    private boolean isSaving = false;
    private int saveCount = 0;
    private boolean isFirstData = false;
    private boolean waitingReply = false;
    private boolean dialogShowing = false;
    /**
     * Starts true, so the first resume of a given instance can be told apart from later ones.
     */
    private boolean firstResume = true;
    /**
     * The menu and its connect item stay null until they are assigned, so any use of them before
     * then must allow for null.
     */
    //选项菜单
    Menu optionsMenu = null;
    /**
     * Stays null until onCreateOptionsMenu runs, so code that reads it before the menu exists gets
     * null.
     */
    MenuItem connectMenuItem = null;
    /**
     * Lists a single runtime permission, writing to external storage.
     * Permission list; only its first entry is checked in onCreate, and only on API 23 and above.
     */
    private String[] requiredPermissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * The private preference file that holds the stored settings.
     */
    private final String preferencesName = "setting";
    private Handler uiHandler;
    private NetworkChangeListener networkChangeListener;
    private Toolbar.OnMenuItemClickListener menuItemClickListener;
    /**
     * The timer handler and runnable are package-private. The runnable is meant to be posted to
     * the handler for work that repeats on a timer.
     */
    Handler timerHandler;
    Runnable timerRunnable;

    /*
     * Drives a device-polling screen: the connect menu sends an opening request frame and hands frames
     * to connection.send on background threads, while pollRunnable, once started and running on
     * handler, fires every second to send one command chosen by commandState and to append one sample
     * to the line chart. Incoming frames arrive as message what 1 on messageHandler and go to
     * handleFrame. The tick index sampleIndex and frameCount are shared by the menu and the
     * tick, and their difference decides when polling stops. networkListener only toggles the network
     * banner, the networkOk flag and the local IP label.
     */
    /**
     * Device address as decimal text, either the stored preference or the default "01"; the hex
     * form kept in deviceAddress is derived from it.
     */
    private String hostName;
    /**
     * Callback for connectivity changes: on loss it shows the alert banner and clears networkOk,
     * on gain it hides the banner; in both cases it refreshes the local IP label.
     * Added to NetworkMonitor's listeners in onCreate so it hears about changes in network state.
     */
    private NetworkChangeListener networkListener = new NetworkChangeListener() {
        @Override
        public void onNetworkChanged(boolean available, NetworkInfo info, NetworkInfo extraInfo) {
            if (available) {
                interStatusView.setVisibility(View.GONE);
                networkOk = true;
            } else {
                interStatusView.setVisibility(View.VISIBLE);
                networkOk = false;
                interStatusView.setText(MainActivity.this.getString(R.string.InterStatusAlert));
            }
            // Refreshed on every change, not only on gain, so the label follows whatever address
            // NetUtils reports for the new state.
            localIpView.setText(NetUtils.getIpAddress(MainActivity.this));
            // info may be null when no connection exists, so a fixed fallback text is logged
            // instead of calling toString on it.
            Log.e("AAAA", info == null ? "无网络连接" : info.toString());
        }
    };
    /**
     * Label in the drawer header that shows this device's local IP address.
     * Notice that is shown when NetworkMonitor reports no connection at start-up and removed from
     * the layout otherwise.
     */
    private TextView localIpView, interStatusView;//网络未连接提示
    /**
     * Starts false, so the screen treats the network as down until the first callback reports it
     * available.
     * Taken from NetworkMonitor during onCreate; the Esptouch drawer entry opens its screen only
     * while this is true.
     */
    private boolean networkOk = false;//网络连接标记
    /**
     * Created anew each time the address dialog opens; the confirm handler reads the typed text
     * from it.
     */
    EditText addressInput;//输入机器地址窗口
    /**
     * Index of the next one-second sample slot in the history arrays
     * and advances once per tick of pollRunnable.
     * Passed as the last argument to XlsExporter.write.
     */
    private int sampleIndex = 0;
    /**
     * Reference tick for the timeout in pollRunnable: polling stops once sampleIndex runs
     * more than six ticks past it, and each stop or reset sets it equal to sampleIndex so
     * the gap starts again from zero.
     * Counts every call to handleFrame, including frames that are only logged.
     */
    private int frameCount = 0;
    /**
     * Created and started in onCreate on port 8080; its listener passes each message string to
     * postMessage.
     */
    //连接
    private SocketConnection connection;
    /**
     * Built in onCreate from entries.
     */
    private ChatAdapter adapter;
    /**
     * Handles toolbar menu clicks; on the connect item it either opens a session by sending one
     * request frame, or, when already connected, stops the polling tick and restores the connect
     * title.
     * Handed to the toolbar as its menu-item click listener in onCreate.
     */
    private Toolbar.OnMenuItemClickListener menuClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int itemId = item.getItemId();
            // The info item only acts while connected; while not connected it shows a toast
            // instead of calling Btn_createExcel.
            if (itemId != R.id.action_connect_adress) {
                if (itemId == R.id.info) {
                    if (connected) {
                        Btn_createExcel(null);
                    } else {
                        Toast.makeText(MainActivity.this, R.string.connected, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (!connected) {
                // Both counters go back to zero together, so the sample history restarts at slot 0
                // and the six-tick timeout gap is zero.
                sampleIndex = 0;
                frameCount = 0;
                Toast.makeText(MainActivity.this,
                        MainActivity.this.getString(R.string.connect_slave) + ":" + hostName,
                        Toast.LENGTH_SHORT).show();
                // Sending runs on a new thread because Android forbids network work on the main
                // thread; this branch neither sets connected nor posts pollRunnable.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String requestFrame = concatStrings(deviceAddress, "03", "00", "00", "00", "02");
                        byte[] command = HexUtils.hexToBytes(requestFrame);
                        connection.send(-1, bytesToHex(command));
                    }
                }).start();
                Log.e(logTag, "发送");
            } else {
                // Setting frameCount to the current tick makes the timeout gap zero, matching what
                // the timeout path does when it stops polling.
                frameCount = sampleIndex;
                item.setTitle(MainActivity.this.getString(R.string.connect));
                // Removing pending callbacks stops the one-second loop, since pollRunnable reposts
                // itself at the start of each run.
                handler.removeCallbacks(pollRunnable);
                connected = false;
            }
            return true;
        }
    };
    /**
     * Picks the right axis series: true formats it as current in amps, false as input voltage.
     */
    private boolean currentSelected = true;
    /**
     * Becomes 1 on every key button press and is never reset in this class.
     */
    private int keyLockState = 0;//lock key in/out detection to prevent the key from being reset after releasing the lock.
    private int alarmSent = 0;
    private int year, month, day, hour, minute, second;
    /**
     * Used by commands 3, 7 and 8; in 7 and 8 it selects the block address (arrayIndex * 4) + 80,
     * e.g. 1 gives 84, written as hex 54.
     * Id of the array slot chosen in onArrayPicker (1 to 9); it is shown in the dialog as "M"
     * followed by the id, so id 3 gives "M3".
     */
    private int arrayIndex = 1;
    /**
     * Selects the current-line scale in the chart loop: 0 divides by 1000, 1 by 100; any other
     * value leaves the current line without points.
     * Chooses which view is highlighted as the second current digit: 0 uses cell6, 1 uses cell9
     * (the point2 view). Any other value highlights neither.
     * Selects current scaling: 0 reads current in thousandths of an amp with three decimals, 1 in
     * hundredths with two decimals; set from the identified model.
     * 0 or 1 in the shown branches; any other value skips the firmware check and leaves both cell6
     * and cell9 untouched.
     * Layout switch for the second group: 0 keeps its hundreds digit in cell6, 1 keeps it in
     * cell9. The knob callback branches on it.
     * Selects the scale for the current and OCP inputs in the array dialog: 0 multiplies by 1000,
     * 1 by 100. Any other value leaves currentWriteValue and ocpWriteValue untouched.
     */
    private int arrayMode = 0;//Runmode 运行模式
    /**
     * Set to 1 when the save button is pressed down.
     */
    private int modeState = 0;
    private TextView infoView;
    private ImageButton voltageSetButton, currentSetButton;
    /**
     * Rebuilt after each knob callback while voltageEditing is true by joining the texts of cell1
     * to cell4 and parsing the result, so "0", "3", "5", "0" gives 350 and "6", "0", "0", "0" gives
     * 6000.
     */
    private int voltageSetValue;//第一组拨码设定值
    /**
     * True while the voltage digits are being edited.
     * When true, the knob edits the first group (cell1 to cell4) and voltageSetValue is rebuilt.
     */
    private boolean voltageEditing = false;
    /**
     * True while the current digits are being edited. The set handlers keep it the opposite of
     * voltageEditing, and save clears both.
     * When true, the knob edits the second group at the digit chosen by currentDigit.
     */
    private boolean currentEditing = false;
    /**
     * Together with the next three fields, this holds the array dialog's inputs as integers:
     * voltageWriteValue and ovpWriteValue are the voltage and OVP inputs times 100, while
     * currentWriteValue and ocpWriteValue are the current and OCP inputs scaled by arrayMode.
     */
    //Vset_write_value, Ichx_set_write_value, OVP_set_write_value, OCP_set_write_value
    private int voltageWriteValue, currentWriteValue, ovpWriteValue, ocpWriteValue;
    private int lastStep ;
    private int outputCurrent;
    private int outputPower ;
    private int inputVoltage ;
    /**
     * Receives the index reported by the single picker's listener; it stays unchanged until the
     * user actually picks an item.
     */
    private int configValue;
    /**
     * The five arrays below share the same 86400 length and are handed to the exporter together,
     * so they should stay aligned index by index.
     */
    //图表数据绘制
    private int[] voltageData = new int[86400];
    /**
     * Six parallel arrays of 86400 slots, one per second of a 24-hour day at one tick per second,
     * all indexed by sampleIndex; the tick wraps the index to 0 when it reaches the array
     * length.
     */
    private int[] currentData = new int[86400];
    private int[] inputVoltageData = new int[86400];
    private String[] timeData = new String[86400];
    private String[] dateHistory = new String[86400];

    private int tickCount = 0;
    /**
     * True while a session is considered open; the menu and the timeout path set it false.
     * While false, any frame of five or more bytes is treated as an identification reply instead
     * of as data.
     * While false, the set buttons and both edit rows ignore clicks, and the temperature toggle
     * writes placeholder readings.
     */
    private boolean connected = false;
    private int scrollX;
    private LineChart chart;//图
    /**
     * Set to true by the key and save touch handlers, together with a new commandState.
     */
    private boolean awaitingAck = false;

    private final String logTag = MainActivity.class.getSimpleName();

    /**
     * Handler created without a Looper, so it binds to the Looper of the thread that constructs
     * the activity, and handleFrame runs on that thread.
     */
    private Handler messageHandler = new Handler() {
    public void handleMessage(Message message) {
            // Only what 1 is handled; its bundle must carry the frame text under the key msg, and
            // other codes are ignored.
            switch(message.what) {
                    case 1:
                    String receivedFrame = message.getData().getString("msg");
                    // A null text means the device closed the connection; postMessage has
                    // already stopped the poll, so there is no frame to decode.
                    if (receivedFrame != null) {
                    MainActivity.this.handleFrame(receivedFrame);
                    }
                    break;
                    }

                    } };


    /**
     * Runs pollRunnable on the thread whose Looper it is bound to, which is also where the chart
     * and views are updated.
     * The runnable is removed from this handler in onDestroy, so neither may be null by the time
     * the activity is destroyed.
     */
    Handler handler = new Handler();
    // Once a second: sends the pending command and appends one sample to the chart.
    Runnable pollRunnable = new Runnable() {
    // Each tick sends one command on a worker thread, then records the latest values in the
    // history arrays, rebuilds the whole chart and checks for the reply timeout.
    public void run() {
            // The next tick is posted before any work, so an exception later in run would not stop
            // the loop; the timeout path's removeCallbacks cancels this just-posted tick.
            handler.postDelayed(this, 1000);
            switch (MainActivity.this.commandState) {
                    // State 0 repeats every tick: a read request with start bytes 00 00 and count
                    // bytes 00 78, and commandState is left at 0.
                    case 0:
                    Executors.newCachedThreadPool().execute(new Runnable() {
                    public void run() {
                    String requestFrame = concatStrings(deviceAddress, "03", "00", "00", "00", "78");
                    byte[] command = HexUtils.hexToBytes(requestFrame);
                    connection.send(-1, bytesToHex(command));
                    }
                    });
                    break;
                    // Writes register bytes 00 12 with value 00 01 when keyEnabled is true and 00
                    // 00 otherwise, then returns to state 0 so it is sent only once.
                    case 1:
                    if (keyEnabled == true) {

                    new Thread(new Runnable() {
                    public void run() {
                    String requestFrame = concatStrings(deviceAddress, "06", "00", "12", "00", "01");
                    byte[] command = HexUtils.hexToBytes(requestFrame);
                    connection.send(-1, bytesToHex(command));
                    }
                    }).start();
                    } else if (keyEnabled == false) {

                    new Thread(new Runnable() {
                    public void run() {
                    String requestFrame = concatStrings(deviceAddress, "06", "00", "12", "00", "00");
                    byte[] command = HexUtils.hexToBytes(requestFrame);
                    connection.send(-1, bytesToHex(command));
                    }
                    }).start();
                    }

                    keyLockState = 0;
                    commandState = 0;
                    break;
                    case 2:
                    Executors.newCachedThreadPool().execute(new Runnable() {
                    public void run() {
                    // Splits configValue into high and low bytes as hex, e.g. 1000 gives 1000 /
                    // 256 = 3 → "3" and 1000 % 256 = 232 → "e8"; the padding below turns "3" into
                    // "03".
                    String highByteHex = Integer.toHexString(configValue / 256 & 255);
                    String lowByteHex = Integer.toHexString(configValue % 256 & 255);
                    // hexToBytes reads two characters per byte, so a one-digit result must be
                    // padded to two or the frame would shift by a nibble.
                    if (highByteHex.length() == 1) {
                    highByteHex = "0" + highByteHex;
                    } else if (highByteHex.length() == 0) {
                    highByteHex = "00";
                    }

                    if (lowByteHex.length() == 1) {
                    lowByteHex = "0" + lowByteHex;
                    } else if (lowByteHex.length() == 0) {
                    lowByteHex = "00";
                    }

                    String requestFrame = concatStrings(deviceAddress, "06", "00", "48", highByteHex, lowByteHex);
                    byte[] command = HexUtils.hexToBytes(requestFrame);
                    connection.send(-1, bytesToHex(command));
                    }
                    });
                    commandState = 0;
                    isConnecting = false;
                    break;
                    // Same byte split as state 2 but for arrayIndex, written to register bytes 00
                    // 13.
                    case 3:
                    Executors.newCachedThreadPool().execute(new Runnable() {
                    public void run() {
                    String highByteHex = Integer.toHexString(arrayIndex / 256 & 255);
                    String lowByteHex = Integer.toHexString(arrayIndex % 256 & 255);
                    if (highByteHex.length() == 1) {
                    highByteHex = "0" + highByteHex;
                    } else if (highByteHex.length() == 0) {
                    highByteHex = "00";
                    }

                    if (lowByteHex.length() == 1) {
                    lowByteHex = "0" + lowByteHex;
                    } else if (lowByteHex.length() == 0) {
                    lowByteHex = "00";
                    }

                    String requestFrame = concatStrings(deviceAddress, "06", "00", "13", highByteHex, lowByteHex);
                    byte[] command = HexUtils.hexToBytes(requestFrame);
                    connection.send(-1, bytesToHex(command));
                    }
                    });
                    commandState = 0;
                    break;
                    // Writes one set value: with outputState 0 it sends voltageSetValue to register
                    // bytes 00 08, with 1 it sends currentSetValue to 00 09; any other outputState
                    // sends nothing, yet the UI reset below still runs.
                    case 4:
                    // The set buttons are switched to their off images on this thread before the
                    // send, since views may only be touched from the thread that created them.
                    MainActivity.this.voltageSetButton.setBackgroundResource(R.drawable.set_v_off);
                    MainActivity.this.currentSetButton.setBackgroundResource(R.drawable.set_i_off);
                    Executors.newCachedThreadPool().execute(new Runnable() {
                    public void run() {
                    String highByteHex = "";
                    String lowByteHex = "";
                    // The values are read when the worker runs, not when this tick posted it, so a
                    // change in between is what gets sent.
                    if (outputState == 0) {
                    highByteHex = Integer.toHexString(voltageSetValue / 256 & 255);
                    lowByteHex = Integer.toHexString(voltageSetValue % 256 & 255);
                    } else if (outputState == 1) {
                    highByteHex = Integer.toHexString(currentSetValue / 256 & 255);
                    lowByteHex = Integer.toHexString(currentSetValue % 256 & 255);
                    }

                    if (highByteHex.length() == 1) {
                    highByteHex = "0" + highByteHex;
                    } else if (highByteHex.length() == 0) {
                    highByteHex = "00";
                    }

                    if (lowByteHex.length() == 1) {
                    lowByteHex = "0" + lowByteHex;
                    } else if (lowByteHex.length() == 0) {
                    lowByteHex = "00";
                    }

                    String requestFrame;

                    if (outputState == 0) {
                    requestFrame = concatStrings(deviceAddress, "06", "00", "08", highByteHex, lowByteHex);
                    byte[] command = HexUtils.hexToBytes(requestFrame);
                    connection.send(-1, bytesToHex(command));
                    } else if (outputState == 1) {
                    requestFrame = concatStrings(deviceAddress, "06", "00", "09", highByteHex, lowByteHex);
                    byte[] command = HexUtils.hexToBytes(requestFrame);
                    connection.send(-1, bytesToHex(command));
                    }

                    }
                    });
                    // After the write the edit state is cleared: awaitingAck, modeState and both
                    // current-set flags go back to their idle values and the header and tab
                    // colours are reset.
                    awaitingAck = false;
                    modeState = 0;
                    resetHeaderColors();
                    resetTabColors();
                    voltageEditing = false;
                    currentEditing = false;
                    commandState = 0;
                    break;
                    // Sends the 00 0F write with value 00 01 only while alarmSent is 0 and then
                    // sets it to 1, so further ticks in state 5 send nothing while it stays 1.
                    case 5:
                    if (MainActivity.this.alarmSent == 0) {

                    new Thread(new Runnable() {
                    public void run() {
                    String requestFrame = concatStrings(deviceAddress, "06", "00", "0F", "00", "01");
                    byte[] command = HexUtils.hexToBytes(requestFrame);
                    connection.send(-1, bytesToHex(command));
                    }
                    }).start();
                    alarmSent = 1;
                    }

                    commandState = 0;
                    break;
                    // Writes six values in one frame: function bytes 10, start 0030, register
                    // count 0006 and byte count 0C, which is 12 = six values × 2 bytes each.
                    case 6:
                    Executors.newCachedThreadPool().execute(new Runnable() {
                    public void run() {

                    String yearHigh = Integer.toHexString(year / 256 & 255);
                    String yearLow = Integer.toHexString(year % 256 & 255);
                    String monthHigh = Integer.toHexString(month / 256 & 255);
                    String monthLow = Integer.toHexString(month % 256 & 255);
                    String dayHigh = Integer.toHexString(day / 256 & 255);
                    String dayLow = Integer.toHexString(day % 256 & 255);
                    String hourHigh = Integer.toHexString(hour / 256 & 255);
                    String hourLow = Integer.toHexString(hour % 256 & 255);
                    String minuteHigh = Integer.toHexString(minute / 256 & 255);
                    String minuteLow = Integer.toHexString(minute % 256 & 255);
                    String secondHigh = Integer.toHexString(second / 256 & 255);
                    String secondLow = Integer.toHexString(second % 256 & 255);
                    if (yearHigh.length() == 1) {
                    yearHigh = "0" + yearHigh;
                    } else if (yearHigh.length() == 0) {
                    yearHigh = "00";
                    }
                    if (yearLow.length() == 1) {
                    yearLow = "0" + yearLow;
                    } else if (yearLow.length() == 0) {
                    yearLow = "00";
                    }
                    if (monthHigh.length() == 1) {
                    monthHigh = "0" + monthHigh;
                    } else if (monthHigh.length() == 0) {
                    monthHigh = "00";
                    }
                    if (monthLow.length() == 1) {
                    monthLow = "0" + monthLow;
                    } else if (monthLow.length() == 0) {
                    monthLow = "00";
                    }
                    if (dayHigh.length() == 1) {
                    dayHigh = "0" + dayHigh;
                    } else if (dayHigh.length() == 0) {
                    dayHigh = "00";
                    }
                    if (dayLow.length() == 1) {
                    dayLow = "0" + dayLow;
                    } else if (dayLow.length() == 0) {
                    dayLow = "00";
                    }
                    if (hourHigh.length() == 1) {
                    hourHigh = "0" + hourHigh;
                    } else if (hourHigh.length() == 0) {
                    hourHigh = "00";
                    }
                    if (hourLow.length() == 1) {
                    hourLow = "0" + hourLow;
                    } else if (hourLow.length() == 0) {
                    hourLow = "00";
                    }
                    if (minuteHigh.length() == 1) {
                    minuteHigh = "0" + minuteHigh;
                    } else if (minuteHigh.length() == 0) {
                    minuteHigh = "00";
                    }
                    if (minuteLow.length() == 1) {
                    minuteLow = "0" + minuteLow;
                    } else if (minuteLow.length() == 0) {
                    minuteLow = "00";
                    }
                    if (secondHigh.length() == 1) {
                    secondHigh = "0" + secondHigh;
                    } else if (secondHigh.length() == 0) {
                    secondHigh = "00";
                    }
                    if (secondLow.length() == 1) {
                    secondLow = "0" + secondLow;
                    } else if (secondLow.length() == 0) {
                    secondLow = "00";
                    }
                    // Built by plain concatenation because concatStrings is not used here; each
                    // value contributes its high byte then its low byte, in the order year,
                    // month, day, hour, minute, second.
                    String requestFrame = deviceAddress + "10" + "0030" + "0006" + "0C"
                    + yearHigh + yearLow + monthHigh + monthLow + dayHigh + dayLow
                    + hourHigh + hourLow + minuteHigh + minuteLow + secondHigh + secondLow;

                    byte[] command = HexUtils.hexToBytes(requestFrame);
                    connection.send(-1, bytesToHex(command));
                    }
                    });
                    commandState = 0;
                    break;
                    // Reads four registers at the block chosen by arrayIndex; commandState is not
                    // reset, so this read repeats every tick until another state is set.
                    case 7:
                    Executors.newCachedThreadPool().execute(new Runnable() {
                    public void run() {
                    // With arrayIndex 1 this is 1 * 4 + 80 = 84, hex "54"; the & 255 keeps the
                    // result to one byte.
                    String reg = Integer.toHexString((arrayIndex * 4) + 80 & 255);
                    String requestFrame = concatStrings(
                    deviceAddress, "03",
                    "00", reg,
                    "00", "04");
                    byte[] command = HexUtils.hexToBytes(requestFrame);
                    connection.send(-1, bytesToHex(command));
                    }
                    });
                    break;
                    // Writes four values (voltageWriteValue, currentWriteValue, ovpWriteValue,
                    // ocpWriteValue) to the same block address that state 7 reads: register count
                    // 0004, byte count 08 = four values × 2 bytes.
                    case 8:
                    Executors.newCachedThreadPool().execute(new Runnable() {
                    public void run() {
                    String voltageHigh = Integer.toHexString(voltageWriteValue / 256 & 255);
                    String voltageLow = Integer.toHexString(voltageWriteValue % 256 & 255);
                    String currentHigh = Integer.toHexString(currentWriteValue / 256 & 255);
                    String currentLow = Integer.toHexString(currentWriteValue % 256 & 255);
                    String ovpHigh = Integer.toHexString(ovpWriteValue / 256 & 255);
                    String ovpLow = Integer.toHexString(ovpWriteValue % 256 & 255);
                    String ocpHigh = Integer.toHexString(ocpWriteValue / 256 & 255);
                    String ocpLow = Integer.toHexString(ocpWriteValue % 256 & 255);
                    if (voltageHigh.length() == 1) {
                    voltageHigh = "0" + voltageHigh;
                    } else if (voltageHigh.length() == 0) {
                    voltageHigh = "00";
                    }
                    if (voltageLow.length() == 1) {
                    voltageLow = "0" + voltageLow;
                    } else if (voltageLow.length() == 0) {
                    voltageLow = "00";
                    }
                    if (currentHigh.length() == 1) {
                    currentHigh = "0" + currentHigh;
                    } else if (currentHigh.length() == 0) {
                    currentHigh = "00";
                    }
                    if (currentLow.length() == 1) {
                    currentLow = "0" + currentLow;
                    } else if (currentLow.length() == 0) {
                    currentLow = "00";
                    }
                    if (ovpHigh.length() == 1) {
                    ovpHigh = "0" + ovpHigh;
                    } else if (ovpHigh.length() == 0) {
                    ovpHigh = "00";
                    }
                    if (ovpLow.length() == 1) {
                    ovpLow = "0" + ovpLow;
                    } else if (ovpLow.length() == 0) {
                    ovpLow = "00";
                    }
                    if (ocpHigh.length() == 1) {
                    ocpHigh = "0" + ocpHigh;
                    } else if (ocpHigh.length() == 0) {
                    ocpHigh = "00";
                    }
                    if (ocpLow.length() == 1) {
                    ocpLow = "0" + ocpLow;
                    } else if (ocpLow.length() == 0) {
                    ocpLow = "00";
                    }
                    String blockRegister = Integer.toHexString((arrayIndex * 4) + 80 & 255);
                    Log.e("MainActivity", "select_temp:" + blockRegister);
                    String requestFrame =
                    deviceAddress
                    + "10"
                    + "00"
                    + blockRegister
                    + "0004"
                    + "08"
                    + voltageHigh + voltageLow + currentHigh + currentLow + ovpHigh + ovpLow
                    + ocpHigh + ocpLow;
                    byte[] command = HexUtils.hexToBytes(requestFrame);
                    connection.send(-1, bytesToHex(command));
                    }
                    });
                    // Moving to state 7 makes the next tick read back the block just written.
                    commandState = 7;
                    break;
                    default:
                    commandState = 0;
                    }

                            // Records the latest values into the current slot; these fields are
                            // read on this thread and not changed by this method.
                            voltageData[sampleIndex] = outputVoltage;
                            currentData[sampleIndex] = outputCurrent;
                            powerHistory[sampleIndex] = outputPower;
                            inputVoltageData[sampleIndex] = inputVoltage;
                            // Each slot also stores its wall-clock time and date; a new
                            // SimpleDateFormat is made on each call.
                            String timeNow = new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis()));
                            timeData[sampleIndex] = timeNow;
                            String dateNow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
                            dateHistory[sampleIndex] = dateNow;
                            ArrayList<Entry> voltageValues = new ArrayList<>();
                            ArrayList<Entry> currentValues = new ArrayList<>();

                    // The full series from slot 0 to the current slot is rebuilt every tick, so
                    // the work per tick grows with the number of recorded seconds; for example
                    // outputVoltage 1234 plots as 12.34 when voltageSelected is true.
                    for (int i = 0; i <= sampleIndex; i++) {
                    if (voltageSelected) {
                    voltageValues.add(new Entry(i, voltageData[i] / 100.0f));
                    } else {
                    voltageValues.add(new Entry(i, powerHistory[i] / (arrayMode == 1 ? 10000.0f : 100000.0f)));
                    }
                    // arrayMode 0 plots currentData / 1000 and arrayMode 1 plots it / 100, e.g.
                    // 1500 plots as 1.5 or 15.0; inputVoltageData is always divided by 100.
                    if (arrayMode == 0) {
                    if (currentSelected) {
                    currentValues.add(new Entry(i, currentData[i] / 1000.0f));
                    } else {
                    currentValues.add(new Entry(i, inputVoltageData[i] / 100.0f));
                    }
                    } else if (arrayMode == 1) {
                    if (currentSelected) {
                    currentValues.add(new Entry(i, currentData[i] / 100.0f));
                    } else {
                    currentValues.add(new Entry(i, inputVoltageData[i] / 100.0f));
                    }
                    }
                    }
                    // The first line's label and colour follow voltageSelected, and the second's
                    // follow currentSelected, matching which arrays fed their values.
                    LineDataSet voltageLine = new LineDataSet(voltageValues, getString(R.string.chartU));
                    if (voltageSelected) {
                    voltageLine.setLabel(getString(R.string.chartU));
                    voltageLine.setColor(Color.GREEN);
                    } else {
                    voltageLine.setLabel(getString(R.string.chartP));
                    voltageLine.setColor(Color.parseColor("#d773fa"));
                    }
                    voltageLine.setDrawCircles(false);
                    voltageLine.setDrawValues(false);
                    voltageLine.setCircleColor(Color.MAGENTA);
                    LineDataSet currentLine = new LineDataSet(currentValues, getString(R.string.chartI));
                    if (currentSelected) {
                    currentLine.setLabel(getString(R.string.chartI));
                    currentLine.setColor(MainActivity.this.getResources().getColor(R.color.IOUT));
                    } else {
                    currentLine.setLabel(getString(R.string.chartIN));
                    currentLine.setColor(Color.parseColor("#4045ff"));
                    }
                    // curveMode 0 chooses CUBIC_BEZIER for both lines, any other value
                    // HORIZONTAL_BEZIER.
                    if (curveMode == 0) {
                    voltageLine.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                    currentLine.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                    } else {
                    voltageLine.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                    currentLine.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                    }
                    currentLine.setCircleColor(Color.GREEN);
                    currentLine.setAxisDependency(YAxis.AxisDependency.RIGHT);
                            currentLine.setDrawCircles(false);
                            currentLine.setDrawValues(false);
                            // Both lines are combined into a new data object each tick and replace
                            // the chart's data before invalidate redraws it.
                            LineData chartData = new LineData();
                            chartData.addDataSet(voltageLine);
                            chartData.addDataSet(currentLine);
                            chartData.setDrawValues(false);
                            chart.setVisibleXRangeMinimum(5.0f);
                            chart.setScaleXEnabled(true);
                            chart.setData(chartData);
                            // The argument is the current slot minus 2, so it moves with the
                            // newest sample.
                            chart.moveViewToX(sampleIndex - 2);
                            chart.invalidate();
                    // Incremented on every tick whatever the command.
                    tickCount++;
                    sampleIndex++;
                    // Runs once, on the tick where the slot counter reaches 15.
                    if (sampleIndex == 15) {
                    chart.zoom(1.5f, 1.0f, 0.0f, 0.0f);
                    }

                    // Both counters wrap together at 86400 so their difference, used for the
                    // timeout, stays valid.
                    if (sampleIndex >= voltageData.length) {
                    sampleIndex = 0;
                    frameCount = 0;
                    }

                    // No answer for more than six ticks: stop polling.
                    if (sampleIndex - frameCount > 6) {
                    // Here sampleIndex is more than six ticks past frameCount, e.g.
                    // frameCount 10 and sampleIndex 17; handleFrame advances frameCount on
                    // every received frame, so the stop comes about seven ticks after the last one.
                    Log.e(MainActivity.this.logTag, "停止");
                    connected = false;
                    // Resetting frameCount to the current tick and removing the posted tick stops
                    // polling and lets the next connect start with a zero gap.
                    frameCount = sampleIndex;
                    connectMenuItem.setTitle(MainActivity.this.getString(R.string.connect));
                    handler.removeCallbacks(pollRunnable);

                    Toast.makeText(MainActivity.this, getString(R.string.extra_disconnect), Toast.LENGTH_SHORT).show();
                    }

                    }
                };


    /*
     * Runs the main screen: on creation it sets up the toolbar and drawer, checks Wi-Fi and network
     * state, starts a SocketConnection on port 8080 whose messages go to postMessage, and loads the
     * device address and temperature unit from the "setting" preferences. A ten-state knob edits two
     * four-digit set values, one decimal digit per TextView. Each change of knob state first updates a
     * shared set of direction, wrap and carry flags. The knob callback then uses those flags to
     * overwrite, step, carry into or borrow from the digits of whichever group is enabled, with each
     * group limited by its own upper bound. The first group is held in cell1 to cell4 and saved to
     * voltageSetValue; the second is held in cell5 to cell8, or cell5, cell9, cell7 and cell8 when
     * arrayMode is 1, and saved to currentSetValue.
     */
    /**
     * Main activity; all knob state lives in fields rather than locals, because the anonymous knob
     * callback created in onCreate runs once per knob event and must see what earlier calls left
     * behind.
     */

    /**
     * List handed to the ChatAdapter in onCreate; the adapter is built over this same list object,
     * so entries added here are what it has to show.
     */
    private List<ChatMessage> entries = new ArrayList<ChatMessage>();

    /**
     * Thousands digit of the second set value in both arrayMode layouts; case 1 of the second
     * group keeps it between 0 and 6.
     */
    private TextView cell5;

    /**
     * Hundreds digit of the second set value when arrayMode is 0.
     */
    private TextView cell6;

    /**
     * Tens digit of the second set value in both arrayMode layouts.
     */
    private TextView cell7;

    /**
     * Units digit of the second set value in both arrayMode layouts.
     */
    private TextView cell8;

    /**
     * Hundreds digit of the second set value when arrayMode is 1, taking the place of cell6 there.
     */
    private TextView cell9;

    // 第二组拨码的上限值
    private int currentSetLimit;

    // 第一组拨码的上限值
    private int voltageSetLimit;

    /**
     * Built the same way from the four second-group digit views; arrayMode decides whether cell6
     * or cell9 supplies the hundreds digit.
     */
    private int currentSetValue;//第二组拨码设定值
    /**
     * Highlighted current digit, on the same 2–5 scale as voltageDigit.
     * Picks the second-group digit the knob edits: 1 thousands, 2 hundreds, 3 tens, 4 units. The
     * starting value 5 matches no case of the switch, so no digit changes until it is set to 1 to
     * 4.
     */
    private int currentDigit = 5;//第二组拨码当前位
    /**
     * Highlighted voltage digit: 2, 3 or 4 for cell2–cell4, and 5 before a set button is pressed
     * or after save.
     * Same digit selector for the first group, read by the switch over cell1 to cell4; its
     * starting value 5 also edits nothing.
     */
    private int voltageDigit = 5;//第一组拨码当前位

    /**
     * Thousands digit of the first set value; case 1 keeps it between 0 and 6, and the carries
     * from lower digits cap it at voltageSetLimit / 1000.
     */
    private TextView cell1;

    /**
     * Hundreds digit of the first set value.
     */
    private TextView cell2;

    /**
     * Tens digit of the first set value.
     */
    private TextView cell3;

    /**
     * Units digit of the first set value.
     */
    private TextView cell4;

    /**
     * Knob state from the latest change. A new state is compared with it, so the flags below are
     * recomputed only when the state really changes and a repeated state leaves them as they were.
     */
    private int lastKnobState;//旋钮状态

    /**
     * Set to 1 when the state jumps from 9 to 0 (difference 9) and to 2 when it jumps from 0 to 9
     * (difference -9). The digit code uses it once to carry or borrow, then sets it back to 0.
     */
    private int wrapFlag;//旋钮越界标记：1 正向越界，2 反向越界

    /**
     * Set to 1 when old minus new is positive or exactly -9, and to 2 when it is negative
     * otherwise. The branches that step a capped digit by one set it back to 0 so that one knob
     * move gives one step.
     */
    private int turnDirection = 0;//旋钮转向标记

    /**
     * Set to 1 when a decreasing step would take the value below zero; while it is 1 the edited
     * digit is forced to 0. Only a plain increasing step, which also sets the direction flag to 2,
     * clears it.
     */
    private int carryFlag = 0;//进位标记

    /**
     * Label for the system temperature; onCreate only gives it a zero placeholder in the chosen
     * unit.
     */
    private TextView systemTemperText;
    /**
     * Label for the battery temperature, filled the same way as systemTemperText.
     */
    private TextView batteryTemperText;
    /**
     * Lets checkFirmwareUpdate run once, on the first full status frame after this flag is true.
     * Read from the "checkUpdate" key of the "setting" preferences; defaults to true when the key
     * is absent.
     */
    private boolean checkUpdate = true;
    /**
     * Saved under "temperatureFlag"; false shows ℃ and true shows ℉.
     * Read from the "temperatureFlag" preference; false, the default, selects Celsius and true
     * selects Fahrenheit.
     */
    private boolean temperatureFahrenheit = false;//摄氏度模式
    /**
     * Proximity wake lock acquired in onCreate and released in onDestroy.
     */
    private PowerManager.WakeLock mWakeLock;

  /**
   * Builds the screen in a fixed order: layout and toolbar, views and gauges, network checks,
   * socket start, stored settings, then the knob and drawer listeners. Those listeners run only
   * after onCreate returns, so they can rely on every field set here, such as hostName,
   * deviceAddress and networkOk.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The layout must be inflated before any findViewById call below, or those lookups find
      // nothing.
      setContentView(R.layout.activity_main);

      // Set the Toolbar as Android Activity's ActionBar.
      Toolbar t_bar = (Toolbar) this.findViewById(R.id.Toolbar);
      // Makes the toolbar act as the action bar, which is what getSupportActionBar returns further
      // down.
      this.setSupportActionBar(t_bar);

      // Asks the system for dark status-bar icons over a light bar; the flag exists from API 23
      // on.
      this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

      t_bar.setOnMenuItemClickListener(menuClickListener);

      // Delegates further per-activity setup to ActivityInitializer, passing this activity.
      new ActivityInitializer().initialize(this);

      // set up the ActionBar
      ActionBar actionBar = getSupportActionBar();
      // getSupportActionBar may return null, so the up button with the menu icon is set only when
      // a bar exists.
      if (actionBar != null) {
          actionBar.setDisplayHomeAsUpEnabled(true);
          actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
      }

      // A proximity wake lock lets the platform switch the screen off while the proximity sensor
      // is covered, for as long as the lock is held; acquire() with no timeout holds it until
      // onDestroy calls release().
      PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
      mWakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "My Tag");
      mWakeLock.acquire();

      // Set up the gauges and bind the view fields before any of them is read below, such as
      // interStatusView and the temperature labels.
      setupChart();//绘制仪表

      // 控件匹配
      bindViews();

      // begin to monitor the internet status
    NetworkMonitor.getInstance().register(this);

    // WIFI status check
    if (NetworkMonitor.getInstance().isConnected()) {
        // Connected: GONE removes the notice from the layout, and networkOk lets the Esptouch
        // drawer entry open its screen.
        interStatusView.setVisibility(View.GONE);
        networkOk = true;
    } else {
        // Not connected: show the notice; with networkOk false the Esptouch drawer entry shows a
        // toast instead of opening.
        interStatusView.setVisibility(View.VISIBLE);
        networkOk = false;
    }

    // listener for internet status changing
    NetworkMonitor.getInstance().addListener(networkListener);

      // check WIFI status
      if (isWifiEnabled()) {
          // Wi-Fi is on, and the toast tells whether a network connection is also present.
          if (isNetworkConnected(MainActivity.this)) {
              Toast.makeText(this, getString(R.string.InterConnected), Toast.LENGTH_SHORT).show();
          } else {
              Toast.makeText(this, getString(R.string.InterStatusAlert), Toast.LENGTH_SHORT).show();
          }
      } else {
          // Wi-Fi is off: the dialog's confirm button opens the system Wi-Fi settings screen
          // through Settings.ACTION_WIFI_SETTINGS; the cancel button has a null listener, so it
          // only dismisses the dialog.
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setTitle(getString(R.string.WiFi_unOpen));
          builder.setPositiveButton(getString(R.string.esp_confirm), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                  startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
              }
          });
          builder.setNegativeButton(getString(R.string.cancel),null);
          builder.show();
          isWifiEnabled();
      }

        setTitle(R.string.ruideng);
        setTitleColor(Color.WHITE);
        selectedIndex = 1;

        // The connection is started on port 8080 and given a listener that passes each received
        // message string to postMessage.
        connection = new SocketConnection(8080);
        connection.start();
        connection.setMessageListener(new MessageListener() {
            @Override
            public void onMessage(String message) {
                postMessage(message);
            }
        });

        // requesting permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permissions exist only from API 23 (M) on, so older versions skip this
            // check.
            ContextCompat.checkSelfPermission(this, requiredPermissions[0]);
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The drawer header is the view at index 0; the local-IP label is looked up inside it, not
        // in the activity layout.
        View headerView = navigationView.getHeaderView(0);
        localIpView = (TextView) headerView.findViewById(R.id.head_local_ip);
        // The address is read once, here, from DeviceInfo.getLocalIp.
        localIpView.setText(DeviceInfo.getLocalIp(this));

        // All stored settings share the private "setting" preference file, which the address
        // dialog below also writes to.
        checkUpdate = getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("checkUpdate", true);

        // 设置摄氏度或者华氏度，初始默认摄氏度
        temperatureFahrenheit = getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("temperatureFlag", false);
        // Only placeholder readings are shown; the unit sign follows the stored flag, with Celsius
        // when it is absent or false.
        if (temperatureFahrenheit == false) {
            systemTemperText.setText("00℃");
            batteryTemperText.setText("00℃");
        } else {
            systemTemperText.setText("00℉");
            batteryTemperText.setText("00℉");
        }

        // 获得机器地址
        hostName = getSharedPreferences("setting", Context.MODE_PRIVATE).getString("slaveAddress", null);
        // No address stored yet: use "01", the same default that the address dialog uses when it
        // fills its input.
        if (hostName == null) {
            hostName = "01";
        }
        // Turns the decimal address into lowercase hex, padded to two characters: "10" gives "a"
        // and then "0a", "200" gives "c8", "01" gives "1" and then "01". parseInt throws on text
        // that is not a number; the address dialog below saves only text that passed its 1 to 255
        // check.
        deviceAddress = Integer.toHexString(Integer.parseInt(hostName));
        if (deviceAddress.length() < 2) {
            StringBuffer stringBuffer = new StringBuffer().append("0").append(deviceAddress);
            deviceAddress = stringBuffer.toString();
        }

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);

        // The adapter is given the entries list itself.
        adapter = new ChatAdapter(entries);
        RecyclerView msgRecyclerView = (RecyclerView) findViewById(R.id.msg_recycler_view);
        msgRecyclerView.setLayoutManager(mLinearLayoutManager);
        msgRecyclerView.setAdapter(adapter);

        // 设定值调节旋钮
        knob = (Knob) findViewById(R.id.knob1);
        knob.setBorderColor(Color.parseColor("#282b33"));
        // Ten states give knob positions 0 to 9. Turning past 9 lands on 0 and the other way lands
        // on 9, and these are the jumps the wrap test below looks for.
        knob.setNumberOfStates(10);
        // On every state report the callback first updates the shared direction and wrap flags,
        // then edits the first group if voltageEditing is true, then the second group if
        // currentEditing is true, in the layout chosen by arrayMode.
        knob.setOnStateChanged(new Knob.OnStateChanged() {

            @Override
            public void onState(int state) {

                // Flags are recomputed only on a real change; a repeated state goes straight to
                // the digit code with the flags it already has.
                if (state != lastKnobState) {

                    // After this assignment previousKnobState still holds the old state, so
                    // previousKnobState - lastKnobState is old minus new. A one-step turn gives 1
                    // or -1, 9 to 0 gives 9, and 0 to 9 gives -9, so only a jump across the 9/0
                    // boundary is larger than 8 in size.
                    lastKnobState = state;

                    // 判断拇指进位状态
                    if (previousKnobState - lastKnobState > 8) {
                        // 正向步进累加时，记录进位状态
                        wrapFlag = 1;
                    }

                    // Old 0, new 9: the difference is -9, which marks a backward wrap.
                    if (previousKnobState - lastKnobState < -8) {
                        wrapFlag = 2;
                    }

                    // 判断拇指转向
                    if (previousKnobState - lastKnobState > 0 || previousKnobState - lastKnobState == -9) {
                        // 正向时，记录转向状态
                        turnDirection = 1;
                    }

                    // A plain increase such as 3 to 4 (difference -1) sets direction 2 and clears
                    // carryFlag. The -9 wrap is left out here because the test just above already
                    // gives it direction 1, as it does for a decrease such as 4 to 3 and for 9 to
                    // 0.
                    if (previousKnobState - lastKnobState < 0 && previousKnobState - lastKnobState != -9) {
                        carryFlag = 0;
                        // 反向时，记录转向状态
                        turnDirection = 2;
                    }

                    // Keep this state as the old state for the next comparison.
                    previousKnobState = lastKnobState;
                }

                // First group: voltageDigit picks the digit in cell1 to cell4, and voltageSetLimit
                // supplies the limits. Its thousands, hundreds, tens and units digits are
                // voltageSetLimit / 1000, voltageSetLimit % 1000 / 100, voltageSetLimit % 100 / 10
                // and voltageSetLimit % 10.
                if (voltageEditing) {

                    switch (voltageDigit) {

                        // Thousands digit: it follows the knob for states 0 to 5. Any state of 6
                        // or more pins the value at 6000 by also zeroing the three lower digits.
                        case 1:
                            if (state < 6) {
                                cell1.setText(String.valueOf(state));
                            } else {
                                cell1.setText("6");
                                cell2.setText("0");
                                cell3.setText("0");
                                cell4.setText("0");
                            }

                            // A decreasing step that leaves thousands at 0 zeroes the whole value
                            // and sets carryFlag, which keeps this digit at 0 until a plain
                            // increasing step clears the flag.
                            if (turnDirection == 1 && Integer.parseInt(cell1.getText().toString()) < 1) {
                                cell1.setText("0");
                                cell2.setText("0");
                                cell3.setText("0");
                                cell4.setText("0");
                                carryFlag = 1;
                            }

                            if (carryFlag == 1) {
                                cell1.setText("0");
                            }
                            break;

                        // Hundreds digit. While thousands is below voltageSetLimit / 1000, hundreds
                        // simply copies the knob state. Once thousands has reached that cap, each
                        // knob move instead steps hundreds by one, so it can stop at the cap's
                        // hundreds digit. For a limit of 3500, thousands 2 lets hundreds follow
                        // the knob, and thousands 3 switches to single steps that end at 5.
                        case 2:

                            if (Integer.parseInt(cell1.getText().toString()) < voltageSetLimit / 1000) {

                                cell2.setText(String.valueOf(lastKnobState));
                                System.out.println("mVoltageView_2 设置");

                                // Decreasing with thousands and hundreds both at 0 sets carryFlag,
                                // so the hundreds digit then stays at 0.
                                if (turnDirection == 1 && Integer.parseInt(cell1.getText().toString()) < 1 && Integer.parseInt(cell2.getText().toString()) < 1) {
                                    carryFlag = 1;
                                    System.out.println("表示进位");
                                }

                                if (carryFlag == 1) {
                                    cell2.setText("0");
                                }

                                // Forward wrap (9 to 0): carry one into thousands, never above
                                // voltageSetLimit / 1000. With a limit of 3500, thousands 2 becomes
                                // 3 and thousands 3 stays 3.
                                if (wrapFlag == 1){

                                    if (Integer.parseInt(cell1.getText().toString()) < voltageSetLimit / 1000){
                                        cell1.setText(String.valueOf(Integer.parseInt(cell1.getText().toString()) + 1));
                                    }else {
                                        cell1.setText(String.valueOf(voltageSetLimit / 1000));
                                    }

                                    wrapFlag = 0;
                                }

                            } else {

                                // Increasing step at the cap: hundreds rises by one while it is
                                // below the cap's hundreds digit. Once it equals that digit, the
                                // next step also copies the cap's tens and units, so the value
                                // becomes exactly voltageSetLimit. For 3500, 3420 steps to 3520 and
                                // then to 3500.
                                if (turnDirection == 2) {

                                    if (Integer.parseInt(cell2.getText().toString()) < voltageSetLimit % 1000 / 100) {

                                        cell2.setText(String.valueOf(Integer.parseInt(cell2.getText().toString()) + 1));

                                    } else {

                                        cell2.setText(String.valueOf(voltageSetLimit % 1000 / 100));
                                        cell3.setText(String.valueOf(voltageSetLimit % 100 / 10));
                                        cell4.setText(String.valueOf(voltageSetLimit % 10));
                                    }

                                    // Cleared so that a later call with the same knob state, where
                                    // the flags are not recomputed, does not step again.
                                    turnDirection = 0;

                                } else if (turnDirection == 1) {

                                    // Decreasing step at the cap: hundreds falls by one and stops
                                    // at 0. At 0, tens and units are also cleared if thousands is
                                    // 0.
                                    if (Integer.parseInt(cell2.getText().toString()) > 0) {

                                        cell2.setText(String.valueOf(Integer.parseInt(cell2.getText().toString()) - 1));

                                    } else {
                                        cell2.setText("0");
                                        if (Integer.parseInt(cell1.getText().toString()) <= 0) {
                                            cell3.setText("0");
                                            cell4.setText("0");
                                        }
                                    }
                                    turnDirection = 0;

                                }

                            }

                            // Backward wrap (0 to 9), checked after either branch above: borrow
                            // one from thousands, or zero all four digits when thousands is
                            // already 0. The flag is then cleared.
                            if (wrapFlag == 2) {

                                if (Integer.parseInt(cell1.getText().toString()) < 1) {

                                    cell1.setText("0");
                                    cell2.setText("0");
                                    cell3.setText("0");
                                    cell4.setText("0");
                                } else {
                                    cell1.setText(String.valueOf(Integer.parseInt(cell1.getText().toString()) - 1));
                                }
                                wrapFlag = 0;

                            }
                            break;

                        // Tens digit, in three tiers chosen by how far the higher digits are from
                        // their caps: thousands below cap, thousands at cap with hundreds below
                        // cap, or both at their caps.
                        case 3:

                            // Tier 1, thousands below its cap: tens copies the knob state. A
                            // forward wrap raises hundreds, and when hundreds is already 9 it rolls
                            // to 0 and thousands is raised instead, never above voltageSetLimit /
                            // 1000.
                            if (Integer.parseInt(cell1.getText().toString()) < voltageSetLimit / 1000){

                                cell3.setText(String.valueOf(state));

                                // A decreasing step with thousands, hundreds and tens all at 0
                                // sets carryFlag, which then holds tens at 0.
                                if (turnDirection == 1 && Integer.parseInt(cell1.getText().toString()) < 1 && Integer.parseInt(cell2.getText().toString()) < 1 && Integer.parseInt(cell3.getText().toString()) < 1) {
                                    carryFlag = 1;
                                }

                                if (carryFlag == 1) {
                                    cell3.setText("0");
                                }

                                if (wrapFlag == 1) {

                                    if (Integer.parseInt(cell2.getText().toString()) + 1 > 9) {

                                        cell2.setText("0");
                                        if (Integer.parseInt(cell1.getText().toString()) < voltageSetLimit / 1000){
                                            cell1.setText(String.valueOf(Integer.parseInt(cell1.getText().toString()) + 1));
                                        }else {
                                            cell1.setText(String.valueOf(voltageSetLimit / 1000));
                                        }

                                    } else {

                                        cell2.setText(String.valueOf(Integer.parseInt(cell2.getText().toString()) + 1));
                                    }

                                    wrapFlag = 0;

                                }

                            }else {

                                // Tier 2, thousands at its cap but hundreds below the cap's
                                // hundreds digit: tens still copies the knob state.
                                if (Integer.parseInt(cell2.getText().toString()) < voltageSetLimit % 1000 / 100){

                                    cell3.setText(String.valueOf(state));

                                    if (turnDirection == 1 && Integer.parseInt(cell1.getText().toString()) < 1 && Integer.parseInt(cell2.getText().toString()) < 1 && Integer.parseInt(cell3.getText().toString()) < 1) {
                                        carryFlag = 1;
                                    }

                                    if (carryFlag == 1) {
                                        cell3.setText("0");
                                    }

                                    // Forward wrap in tier 2 carries one into the hundreds digit.
                                    if (wrapFlag == 1) {

                                        if (Integer.parseInt(cell2.getText().toString()) > voltageSetLimit % 1000 / 100) {

                                            cell2.setText("0");
                                        } else {
                                            cell2.setText(String.valueOf(Integer.parseInt(cell2.getText().toString()) + 1));
                                        }

                                        wrapFlag = 0;

                                    }

                                } else {
                                    // Tier 3, thousands and hundreds both at their caps: each
                                    // increasing step raises tens by one up to voltageSetLimit %
                                    // 100 / 10, and at that digit pins tens and units to the cap's
                                    // digits. Each decreasing step lowers tens by one, stopping at
                                    // 0.
                                    if (turnDirection == 2){

                                        if (Integer.parseInt(cell3.getText().toString()) < voltageSetLimit % 100 / 10){

                                            cell3.setText(String.valueOf(Integer.parseInt(cell3.getText().toString()) + 1));

                                        }else {
                                            cell3.setText(String.valueOf(voltageSetLimit % 100 / 10));
                                            cell4.setText(String.valueOf(voltageSetLimit % 10));
                                        }

                                        turnDirection = 0;

                                    }else if (turnDirection == 1){

                                        if (Integer.parseInt(cell3.getText().toString()) > 0){

                                            cell3.setText(String.valueOf(Integer.parseInt(cell3.getText().toString()) - 1));

                                        }else {
                                            cell3.setText("0");

                                            // When tens is already 0, units is cleared as well if
                                            // thousands or hundreds is 0.
                                            if (Integer.parseInt(cell1.getText().toString()) <= 0 || Integer.parseInt(cell2.getText().toString()) <= 0){
                                                cell3.setText("0");
                                                cell4.setText("0");
                                            }

                                        }
                                        turnDirection = 0;

                                    }

                                }
                            }

                            // Backward wrap: lower hundreds by one and set tens to 9. When
                            // hundreds is 0 the borrow moves to thousands, which drops by one
                            // while hundreds becomes 9, and with thousands also 0 the value
                            // becomes 0000. Example with thousands below the cap: 2 2 0 5 with the
                            // knob going from 0 to 9 ends as 2 1 9 5.
                            if (wrapFlag == 2) {

                                if (Integer.parseInt(cell2.getText().toString()) < 1) {

                                    if (Integer.parseInt(cell1.getText().toString()) < 1) {

                                        cell1.setText("0");
                                        cell2.setText("0");
                                        cell3.setText("0");
                                        cell4.setText("0");
                                    } else {
                                        cell1.setText(String.valueOf(Integer.parseInt(cell1.getText().toString()) - 1));
                                        cell2.setText("9");
                                    }

                                } else {
                                    cell2.setText(String.valueOf(Integer.parseInt(cell2.getText().toString()) - 1));
                                    cell3.setText("9");
                                }

                                wrapFlag = 0;

                            }
                            break;

                        // Units digit, in four tiers: units copies the knob state while thousands,
                        // hundreds or tens is still below its cap's digit. When all three are at
                        // their caps, units is stepped by one instead.
                        case 4:

                            // Tier 1, thousands below cap: units follows the knob, and a forward
                            // wrap raises tens by one, passing a carry on when tens is already 9.
                            if (Integer.parseInt(cell1.getText().toString()) < voltageSetLimit / 1000) {

                                cell4.setText(String.valueOf(state));

                                if (turnDirection == 1 && Integer.parseInt(cell1.getText().toString()) < 1 && Integer.parseInt(cell2.getText().toString()) < 1 && Integer.parseInt(cell3.getText().toString()) < 1 && Integer.parseInt(cell4.getText().toString()) < 1) {
                                    carryFlag = 1;
                                }

                                if (carryFlag == 1) {
                                    cell4.setText("0");
                                }

                                if (wrapFlag == 1) {

                                    // Tens at 9 rolls to 0 and hundreds is raised; the test that
                                    // follows rolls the raised hundreds digit to 0 when it passed 9
                                    // and raises thousands too, never above voltageSetLimit / 1000.
                                    if (Integer.parseInt(cell3.getText().toString()) + 1 > 9) {

                                        cell3.setText("0");
                                        cell2.setText(String.valueOf(Integer.parseInt(cell2.getText().toString()) + 1));

                                        if (Integer.parseInt(cell2.getText().toString()) > 9) {

                                            cell2.setText("0");

                                            if (Integer.parseInt(cell1.getText().toString()) < voltageSetLimit / 1000){
                                                cell1.setText(String.valueOf(Integer.parseInt(cell1.getText().toString()) + 1));
                                            }else {
                                                cell1.setText(String.valueOf(voltageSetLimit / 1000));
                                            }

                                        }

                                    } else {

                                        cell3.setText(String.valueOf(Integer.parseInt(cell3.getText().toString()) + 1));
                                    }

                                    wrapFlag = 0;

                                }

                            } else {

                                // Tier 2, thousands at its cap and hundreds below the cap's
                                // hundreds digit: units still follows the knob.
                                if (Integer.parseInt(cell2.getText().toString()) < voltageSetLimit % 1000 / 100) {

                                    cell4.setText(String.valueOf(state));

                                    if (turnDirection == 1 && Integer.parseInt(cell1.getText().toString()) < 1 && Integer.parseInt(cell2.getText().toString()) < 1 && Integer.parseInt(cell3.getText().toString()) < 1 && Integer.parseInt(cell4.getText().toString()) < 1) {
                                        carryFlag = 1;
                                    }

                                    if (carryFlag == 1) {
                                        cell4.setText("0");
                                    }

                                    // Forward wrap in tier 2 raises tens, carrying into hundreds
                                    // and then thousands by the same chain as tier 1.
                                    if (wrapFlag == 1) {

                                        if (Integer.parseInt(cell2.getText().toString()) > voltageSetLimit % 1000 / 100) {

                                            cell3.setText("0");

                                        } else if (Integer.parseInt(cell3.getText().toString()) + 1 > 9) {

                                            cell3.setText("0");
                                            cell2.setText(String.valueOf(Integer.parseInt(cell2.getText().toString()) + 1));

                                            if (Integer.parseInt(cell2.getText().toString()) + 1 > 9) {

                                                if (Integer.parseInt(cell1.getText().toString()) < voltageSetLimit / 1000){
                                                    cell1.setText(String.valueOf(Integer.parseInt(cell1.getText().toString()) + 1));
                                                }else {
                                                    cell1.setText(String.valueOf(voltageSetLimit / 1000));
                                                }

                                            }

                                        } else {

                                            cell3.setText(String.valueOf(Integer.parseInt(cell3.getText().toString()) + 1));
                                        }

                                        wrapFlag = 0;

                                    }

                                } else {

                                    // Tier 3, thousands and hundreds at their caps and tens below
                                    // the cap's tens digit: units still follows the knob, and
                                    // forward wraps carry as in the tiers above.
                                    if (Integer.parseInt(cell3.getText().toString()) < voltageSetLimit % 100 / 10) {

                                        cell4.setText(String.valueOf(state));

                                        if (turnDirection == 1 && Integer.parseInt(cell1.getText().toString()) < 1 && Integer.parseInt(cell2.getText().toString()) < 1 && Integer.parseInt(cell3.getText().toString()) < 1 && Integer.parseInt(cell4.getText().toString()) < 1) {
                                            carryFlag = 1;
                                        }

                                        if (carryFlag == 1) {
                                            cell4.setText("0");
                                        }

                                        if (wrapFlag == 1) {

                                            if (Integer.parseInt(cell2.getText().toString()) > voltageSetLimit % 1000 / 100) {

                                                cell3.setText("0");

                                            } else if (Integer.parseInt(cell3.getText().toString()) + 1 > 9) {

                                                cell3.setText("0");
                                                cell2.setText(String.valueOf(Integer.parseInt(cell2.getText().toString()) + 1));

                                                if (Integer.parseInt(cell2.getText().toString()) + 1 > 9) {

                                                    if (Integer.parseInt(cell1.getText().toString()) < voltageSetLimit / 1000) {
                                                        cell1.setText(String.valueOf(Integer.parseInt(cell1.getText().toString()) + 1));
                                                    } else {
                                                        cell1.setText(String.valueOf(voltageSetLimit / 1000));
                                                    }

                                                }

                                            } else {

                                                cell3.setText(String.valueOf(Integer.parseInt(cell3.getText().toString()) + 1));
                                            }

                                            wrapFlag = 0;

                                        }

                                    } else {

                                        // Tier 4, every higher digit at its cap: units steps by one
                                        // between 0 and voltageSetLimit % 10. For a limit of 3456,
                                        // 3453 steps up to 3456 and stays there, and the direction
                                        // flag is cleared after each step.
                                        if (turnDirection == 2) {

                                            if (Integer.parseInt(cell4.getText().toString()) < voltageSetLimit % 10) {

                                                cell4.setText(String.valueOf(Integer.parseInt(cell4.getText().toString()) + 1));

                                            } else {

                                                cell4.setText(String.valueOf(voltageSetLimit % 10));
                                            }

                                            turnDirection = 0;

                                        } else if (turnDirection == 1) {

                                            if (Integer.parseInt(cell4.getText().toString()) > 0) {

                                                cell4.setText(String.valueOf(Integer.parseInt(cell4.getText().toString()) - 1));

                                            } else {
                                                cell4.setText("0");
                                                if (Integer.parseInt(cell1.getText().toString()) <= 0 || Integer.parseInt(cell2.getText().toString()) <= 0 || Integer.parseInt(cell3.getText().toString()) <= 0) {
                                                    cell4.setText("0");
                                                }
                                            }
                                            turnDirection = 0;

                                        }

                                    }

                                }

                            }

                            // Backward wrap: borrow from tens; when tens is 0 borrow from
                            // hundreds, then from thousands, filling each emptied digit with 9.
                            // Example: 3 0 0 x becomes 2 9 9 x. With thousands, hundreds and tens
                            // all 0 those three are set to 0.
                            if (wrapFlag == 2) {

                                if (Integer.parseInt(cell3.getText().toString()) < 1) {

                                    if (Integer.parseInt(cell2.getText().toString()) < 1) {

                                        if (Integer.parseInt(cell1.getText().toString()) < 1) {

                                            cell1.setText("0");
                                            cell2.setText("0");
                                            cell3.setText("0");
                                        } else {
                                            cell1.setText(String.valueOf(Integer.parseInt(cell1.getText().toString()) - 1));
                                            cell2.setText("9");
                                            cell3.setText("9");
                                        }

                                    } else {
                                        cell2.setText(String.valueOf(Integer.parseInt(cell2.getText().toString()) - 1));
                                        cell3.setText("9");
                                    }

                                } else {
                                    cell3.setText(String.valueOf(Integer.parseInt(cell3.getText().toString()) - 1));
                                }

                                wrapFlag = 0;

                            }

                            break;

                    }

                    // 转换旋钮设定值为整数
                    voltageSetValue = Integer.parseInt(cell1.getText().toString() + cell2.getText() + cell3.getText() + cell4.getText());

                }

                // Second group: the same style of digit editing as the first group, with
                // currentSetLimit as the upper limit. arrayMode 0 uses cell6 for hundreds, and
                // arrayMode 1 uses cell9.
                if (arrayMode == 0) {

                    if (currentEditing) {
                        switch (currentDigit) {
                            // Thousands digit: it follows the knob for states 0 to 5, and a state
                            // of 6 or more gives 6000. A decreasing step that leaves it at 0
                            // zeroes the group and sets carryFlag.
                            case 1:

                                if (state < 6){
                                    cell5.setText(String.valueOf(state));
                                }else {
                                    cell5.setText("6");
                                    cell6.setText("0");
                                    cell7.setText("0");
                                    cell8.setText("0");
                                }

                                if (turnDirection == 1 && Integer.parseInt(cell5.getText().toString()) < 1) {
                                    cell5.setText("0");
                                    cell6.setText("0");
                                    cell7.setText("0");
                                    cell8.setText("0");
                                    carryFlag = 1;
                                }

                                if (carryFlag == 1) {
                                    cell5.setText("0");
                                }

                                break;

                            // Hundreds digit. It copies the knob state while thousands is below
                            // currentSetLimit / 1000. At that cap each move steps it by one. At the
                            // cap's hundreds digit, tens and units are zeroed, so for a limit of
                            // 3600, 3520 steps to 3620 and then to 3600.
                            case 2:

                                if (Integer.parseInt(cell5.getText().toString()) < currentSetLimit / 1000){

                                    cell6.setText(String.valueOf(state));

                                    if (turnDirection == 1 && Integer.parseInt(cell5.getText().toString()) < 1 && Integer.parseInt(cell6.getText().toString()) < 1) {
                                        carryFlag = 1;
                                    }

                                    if (carryFlag == 1) {
                                        cell6.setText("0");
                                    }

                                    // Forward wrap carries one into thousands, never above
                                    // currentSetLimit / 1000.
                                    if (wrapFlag == 1){

                                        if (Integer.parseInt(cell5.getText().toString()) < currentSetLimit / 1000){
                                            cell5.setText(String.valueOf(Integer.parseInt(cell5.getText().toString()) + 1));
                                        }else {
                                            cell5.setText(String.valueOf(currentSetLimit / 1000));
                                        }
                                        wrapFlag = 0;
                                    }

                                }else {

                                    if (turnDirection == 2) {

                                        if (Integer.parseInt(cell6.getText().toString()) < currentSetLimit % 1000 / 100) {

                                            cell6.setText(String.valueOf(Integer.parseInt(cell6.getText().toString()) + 1));

                                        } else {

                                            cell6.setText(String.valueOf(currentSetLimit % 1000 / 100));
                                            cell7.setText("0");
                                            cell8.setText("0");
                                        }

                                        turnDirection = 0;

                                    } else if (turnDirection == 1) {

                                        // Decreasing step at the cap: hundreds falls by one to at
                                        // most 0, and when thousands is also 0, tens and units are
                                        // cleared.
                                        if (Integer.parseInt(cell6.getText().toString()) > 0) {

                                            cell6.setText(String.valueOf(Integer.parseInt(cell6.getText().toString()) - 1));

                                        } else {
                                            cell6.setText("0");
                                            if (Integer.parseInt(cell5.getText().toString()) <= 0) {
                                                cell7.setText("0");
                                                cell8.setText("0");
                                            }
                                        }
                                        turnDirection = 0;

                                    }

                                }

                                // Backward wrap: borrow one from thousands, or zero the whole
                                // group if thousands is already 0.
                                if (wrapFlag == 2) {

                                    if (Integer.parseInt(cell5.getText().toString()) < 1) {

                                        cell5.setText("0");
                                        cell6.setText("0");
                                        cell7.setText("0");
                                        cell8.setText("0");
                                    } else {
                                        cell5.setText(String.valueOf(Integer.parseInt(cell5.getText().toString()) - 1));
                                    }
                                    wrapFlag = 0;

                                }

                                break;

                            // Tens digit. It copies the knob state while thousands is below its
                            // cap, or while thousands is at its cap and hundreds is below the
                            // cap's hundreds digit. Once both are at their caps, tens and units
                            // are held at 0.
                            case 3:

                                if (Integer.parseInt(cell5.getText().toString()) < currentSetLimit / 1000){
                                    cell7.setText(String.valueOf(state));

                                    if (turnDirection == 1 && Integer.parseInt(cell5.getText().toString()) < 1 && Integer.parseInt(cell6.getText().toString()) < 1 && Integer.parseInt(cell7.getText().toString()) < 1) {
                                        carryFlag = 1;
                                    }

                                    if (carryFlag == 1) {
                                        cell7.setText("0");
                                    }

                                    // Forward wrap: raise hundreds, or roll it from 9 to 0 and
                                    // raise thousands up to currentSetLimit / 1000.
                                    if (wrapFlag == 1) {

                                        if (Integer.parseInt(cell6.getText().toString()) + 1 > 9) {

                                            cell6.setText("0");

                                            if (Integer.parseInt(cell5.getText().toString()) < currentSetLimit / 1000){
                                                cell5.setText(String.valueOf(Integer.parseInt(cell5.getText().toString()) + 1));
                                            }else {
                                                cell5.setText(String.valueOf(currentSetLimit / 1000));
                                            }

                                        } else {

                                            cell6.setText(String.valueOf(Integer.parseInt(cell6.getText().toString()) + 1));
                                        }

                                        wrapFlag = 0;

                                    }

                                }else {

                                    if (Integer.parseInt(cell6.getText().toString()) < currentSetLimit % 1000 / 100){

                                        cell7.setText(String.valueOf(state));

                                        if (turnDirection == 1 && Integer.parseInt(cell5.getText().toString()) < 1 && Integer.parseInt(cell6.getText().toString()) < 1 && Integer.parseInt(cell7.getText().toString()) < 1) {
                                            carryFlag = 1;
                                        }

                                        if (carryFlag == 1) {
                                            cell7.setText("0");
                                        }

                                        if (wrapFlag == 1) {

                                            if (Integer.parseInt(cell6.getText().toString()) > currentSetLimit % 1000 / 100) {

                                                cell6.setText("0");

                                            } else {
                                                cell6.setText(String.valueOf(Integer.parseInt(cell6.getText().toString()) + 1));
                                            }

                                            wrapFlag = 0;

                                        }

                                    }else {
                                        cell7.setText("0");
                                        cell8.setText("0");
                                    }

                                }

                                // Backward wrap: lower hundreds and set tens to 9. When hundreds
                                // is 0, lower thousands and set hundreds to 9. When both are 0,
                                // zero all four digits.
                                if (wrapFlag == 2) {

                                    if (Integer.parseInt(cell6.getText().toString()) < 1) {

                                        if (Integer.parseInt(cell5.getText().toString()) < 1) {

                                            cell5.setText("0");
                                            cell6.setText("0");
                                            cell7.setText("0");
                                            cell8.setText("0");
                                        } else {
                                            cell5.setText(String.valueOf(Integer.parseInt(cell5.getText().toString()) - 1));
                                            cell6.setText("9");
                                        }

                                    } else {
                                        cell6.setText(String.valueOf(Integer.parseInt(cell6.getText().toString()) - 1));
                                        cell7.setText("9");
                                    }

                                    wrapFlag = 0;

                                }

                                break;

                            // Units digit. It copies the knob state while thousands is below its
                            // cap, or while thousands is at its cap and hundreds is below the
                            // cap's hundreds digit. Once both are at their caps, tens and units
                            // are held at 0.
                            case 4:

                                if (Integer.parseInt(cell5.getText().toString()) < currentSetLimit / 1000) {

                                    cell8.setText(String.valueOf(state));

                                    if (turnDirection == 1 && Integer.parseInt(cell5.getText().toString()) < 1 && Integer.parseInt(cell6.getText().toString()) < 1 && Integer.parseInt(cell7.getText().toString()) < 1 && Integer.parseInt(cell8.getText().toString()) < 1) {
                                        carryFlag = 1;
                                    }

                                    if (carryFlag == 1) {
                                        cell8.setText("0");
                                    }

                                    // Forward wrap: raise tens, roll tens from 9 to 0 and raise
                                    // hundreds, and let the hundreds test that follows carry on
                                    // into thousands, which this branch keeps at no more than 6.
                                    if (wrapFlag == 1) {

                                        if (Integer.parseInt(cell7.getText().toString()) + 1 > 9) {

                                            cell7.setText("0");
                                            cell6.setText(String.valueOf(Integer.parseInt(cell6.getText().toString()) + 1));

                                            if (Integer.parseInt(cell6.getText().toString()) > 9) {

                                                cell6.setText("0");

                                                if (Integer.parseInt(cell5.getText().toString()) + 1 < 7){
                                                    cell5.setText(String.valueOf(Integer.parseInt(cell5.getText().toString()) + 1));
                                                }else {
                                                    cell5.setText("6");
                                                }

                                            }

                                        } else {

                                            cell7.setText(String.valueOf(Integer.parseInt(cell7.getText().toString()) + 1));
                                        }

                                        wrapFlag = 0;

                                    }

                                } else {

                                    // Tier 2, thousands at its cap and hundreds below the cap's
                                    // hundreds digit: units follows the knob and forward wraps
                                    // carry as above, with thousands capped at currentSetLimit /
                                    // 1000.
                                    if (Integer.parseInt(cell6.getText().toString()) < currentSetLimit % 1000 / 100) {

                                        cell8.setText(String.valueOf(state));

                                        if (turnDirection == 1 && Integer.parseInt(cell5.getText().toString()) < 1 && Integer.parseInt(cell6.getText().toString()) < 1 && Integer.parseInt(cell7.getText().toString()) < 1 && Integer.parseInt(cell8.getText().toString()) < 1) {
                                            carryFlag = 1;
                                        }

                                        if (carryFlag == 1) {
                                            cell8.setText("0");
                                        }

                                        if (wrapFlag == 1) {

                                            if (Integer.parseInt(cell6.getText().toString()) > currentSetLimit % 1000 / 100) {

                                                cell7.setText("0");

                                            } else if (Integer.parseInt(cell7.getText().toString()) + 1 > 9) {

                                                cell7.setText("0");
                                                cell6.setText(String.valueOf(Integer.parseInt(cell6.getText().toString()) + 1));

                                                if (Integer.parseInt(cell6.getText().toString()) + 1 > 9) {

                                                    cell6.setText("0");

                                                    if (Integer.parseInt(cell5.getText().toString()) < currentSetLimit / 1000) {
                                                        cell5.setText(String.valueOf(Integer.parseInt(cell5.getText().toString()) + 1));
                                                    } else {
                                                        cell5.setText(String.valueOf(currentSetLimit / 1000));
                                                    }

                                                }

                                            } else {

                                                cell7.setText(String.valueOf(Integer.parseInt(cell7.getText().toString()) + 1));
                                            }

                                            wrapFlag = 0;

                                        }

                                    }else {
                                        cell7.setText("0");
                                        cell8.setText("0");
                                    }

                                }

                                // Backward wrap: borrow from tens, then hundreds, then thousands,
                                // setting each emptied digit to 9. Example: 2 0 0 x becomes 1 9 9
                                // x. If all three are 0 they are set to 0.
                                if (wrapFlag == 2) {

                                    if (Integer.parseInt(cell7.getText().toString()) < 1) {

                                        if (Integer.parseInt(cell6.getText().toString()) < 1) {

                                            if (Integer.parseInt(cell5.getText().toString()) < 1) {

                                                cell5.setText("0");
                                                cell6.setText("0");
                                                cell7.setText("0");
                                            } else {
                                                cell5.setText(String.valueOf(Integer.parseInt(cell5.getText().toString()) - 1));
                                                cell6.setText("9");
                                                cell7.setText("9");
                                            }

                                        } else {
                                            cell6.setText(String.valueOf(Integer.parseInt(cell6.getText().toString()) - 1));
                                            cell7.setText("9");
                                        }

                                    } else {
                                        cell7.setText(String.valueOf(Integer.parseInt(cell7.getText().toString()) - 1));
                                    }

                                    wrapFlag = 0;

                                }

                                break;

                        }

                        // 转换旋钮设定值为整数
                        currentSetValue = Integer.parseInt(cell5.getText().toString() + cell6.getText() + cell7.getText() + cell8.getText());

                    }

                } else if (arrayMode == 1) {

                    // arrayMode 1 layout: cell9 replaces cell6 as the hundreds digit. Here
                    // currentSetValue is rebuilt from cell5, cell9, cell7 and cell8 after every
                    // knob callback, even when currentEditing is false.
                    if (currentEditing) {

                        switch (currentDigit) {
                            // Thousands digit, handled as in arrayMode 0: states 0 to 5 copy
                            // through, 6 or more gives 6000, and a decreasing step to 0 zeroes the
                            // group and sets carryFlag.
                            case 1:

                                if (state < 6){
                                    cell5.setText(String.valueOf(state));
                                }else {
                                    cell5.setText("6");
                                    cell9.setText("0");
                                    cell7.setText("0");
                                    cell8.setText("0");
                                }

                                if (turnDirection == 1 && Integer.parseInt(cell5.getText().toString()) < 1) {
                                    cell5.setText("0");
                                    cell9.setText("0");
                                    cell7.setText("0");
                                    cell8.setText("0");
                                    carryFlag = 1;
                                }

                                if (carryFlag == 1) {
                                    cell5.setText("0");
                                }

                                break;

                            // Hundreds digit in cell9. It copies the knob state while thousands is
                            // below currentSetLimit / 1000 and steps by one at that cap. At the
                            // cap's hundreds digit, tens and units are zeroed.
                            case 2:

                                if (Integer.parseInt(cell5.getText().toString()) < currentSetLimit / 1000){

                                    cell9.setText(String.valueOf(state));

                                    if (turnDirection == 1 && Integer.parseInt(cell5.getText().toString()) < 1 && Integer.parseInt(cell9.getText().toString()) < 1) {
                                        carryFlag = 1;
                                    }

                                    if (carryFlag == 1) {
                                        cell9.setText("0");
                                    }

                                    if (wrapFlag == 1){

                                        if (Integer.parseInt(cell5.getText().toString()) < currentSetLimit / 1000){
                                            cell5.setText(String.valueOf(Integer.parseInt(cell5.getText().toString()) + 1));
                                        }else {
                                            cell5.setText(String.valueOf(currentSetLimit / 1000));
                                        }
                                        wrapFlag = 0;
                                    }

                                }else {

                                    if (turnDirection == 2) {

                                        if (Integer.parseInt(cell9.getText().toString()) < currentSetLimit % 1000 / 100) {

                                            cell9.setText(String.valueOf(Integer.parseInt(cell9.getText().toString()) + 1));

                                        } else {

                                            cell9.setText(String.valueOf(currentSetLimit % 1000 / 100));
                                            cell7.setText("0");
                                            cell8.setText("0");
                                        }

                                        turnDirection = 0;

                                    } else if (turnDirection == 1) {

                                        if (Integer.parseInt(cell9.getText().toString()) > 0) {

                                            cell9.setText(String.valueOf(Integer.parseInt(cell9.getText().toString()) - 1));

                                        } else {
                                            cell9.setText("0");
                                            if (Integer.parseInt(cell5.getText().toString()) <= 0) {
                                                cell7.setText("0");
                                                cell8.setText("0");
                                            }
                                        }
                                        turnDirection = 0;

                                    }

                                }

                                // Backward wrap: borrow one from thousands, or zero all four
                                // digits when thousands is 0.
                                if (wrapFlag == 2) {

                                    if (Integer.parseInt(cell5.getText().toString()) < 1) {

                                        cell5.setText("0");
                                        cell9.setText("0");
                                        cell7.setText("0");
                                        cell8.setText("0");
                                    } else {
                                        cell5.setText(String.valueOf(Integer.parseInt(cell5.getText().toString()) - 1));
                                    }
                                    wrapFlag = 0;

                                }

                                break;

                            // Tens digit. The knob state is copied straight into cell7 while
                            // thousands is 0. Otherwise it is copied while cell9 is below the
                            // cap's hundreds digit, and tens and units are zeroed once cell9
                            // reaches that digit.
                            case 3:

                                if (Integer.parseInt(cell5.getText().toString()) < 1){
                                    cell7.setText(String.valueOf(state));

                                    if (turnDirection == 1 && Integer.parseInt(cell5.getText().toString()) < 1 && Integer.parseInt(cell9.getText().toString()) < 1 && Integer.parseInt(cell7.getText().toString()) < 1) {
                                        carryFlag = 1;
                                    }

                                    if (carryFlag == 1) {
                                        cell7.setText("0");
                                    }

                                    // Forward wrap: raise cell9, or roll it from 9 to 0 and raise
                                    // thousands up to currentSetLimit / 1000.
                                    if (wrapFlag == 1) {

                                        if (Integer.parseInt(cell9.getText().toString()) + 1 > 9) {

                                            cell9.setText("0");

                                            if (Integer.parseInt(cell5.getText().toString()) < currentSetLimit / 1000){
                                                cell5.setText(String.valueOf(Integer.parseInt(cell5.getText().toString()) + 1));
                                            }else {
                                                cell5.setText(String.valueOf(currentSetLimit / 1000));
                                            }

                                        } else {

                                            cell9.setText(String.valueOf(Integer.parseInt(cell9.getText().toString()) + 1));
                                        }

                                        wrapFlag = 0;

                                    }

                                }else {

                                    if (Integer.parseInt(cell9.getText().toString()) < currentSetLimit % 1000 / 100){

                                        cell7.setText(String.valueOf(state));

                                        if (turnDirection == 1 && Integer.parseInt(cell5.getText().toString()) < 1 && Integer.parseInt(cell9.getText().toString()) < 1 && Integer.parseInt(cell7.getText().toString()) < 1) {
                                            carryFlag = 1;
                                        }

                                        if (carryFlag == 1) {
                                            cell7.setText("0");
                                        }

                                        if (wrapFlag == 1) {

                                            if (Integer.parseInt(cell9.getText().toString()) + 1 > 9) {

                                                cell9.setText("0");

                                                if (Integer.parseInt(cell5.getText().toString()) + 1 < 7){
                                                    cell5.setText(String.valueOf(Integer.parseInt(cell5.getText().toString()) + 1));
                                                }else {
                                                    cell5.setText(String.valueOf(currentSetLimit / 1000));
                                                }

                                            } else {

                                                cell9.setText(String.valueOf(Integer.parseInt(cell9.getText().toString()) + 1));
                                            }

                                            wrapFlag = 0;

                                        }

                                    }else {
                                        cell7.setText("0");
                                        cell8.setText("0");
                                    }

                                }

                                // Backward wrap: lower cell9 and set tens to 9. When cell9 is 0,
                                // lower thousands and set cell9 to 9. When both are 0, zero all
                                // four digits.
                                if (wrapFlag == 2) {

                                    if (Integer.parseInt(cell9.getText().toString()) < 1) {

                                        if (Integer.parseInt(cell5.getText().toString()) < 1) {

                                            cell5.setText("0");
                                            cell9.setText("0");
                                            cell7.setText("0");
                                            cell8.setText("0");
                                        } else {
                                            cell5.setText(String.valueOf(Integer.parseInt(cell5.getText().toString()) - 1));
                                            cell9.setText("9");
                                        }

                                    } else {
                                        cell9.setText(String.valueOf(Integer.parseInt(cell9.getText().toString()) - 1));
                                        cell7.setText("9");
                                    }

                                    wrapFlag = 0;

                                }

                                break;

                            // Units digit. It copies the knob state while thousands is below its
                            // cap, or while thousands is at its cap and cell9 is below the cap's
                            // hundreds digit. Once both are at their caps, tens and units are held
                            // at 0.
                            case 4:

                                if (Integer.parseInt(cell5.getText().toString()) < currentSetLimit / 1000) {

                                    cell8.setText(String.valueOf(state));

                                    if (turnDirection == 1 && Integer.parseInt(cell5.getText().toString()) < 1 && Integer.parseInt(cell9.getText().toString()) < 1 && Integer.parseInt(cell7.getText().toString()) < 1 && Integer.parseInt(cell8.getText().toString()) < 1) {
                                        carryFlag = 1;
                                    }

                                    if (carryFlag == 1) {
                                        cell8.setText("0");
                                    }

                                    // Forward wrap: raise tens, roll it from 9 to 0 and raise
                                    // cell9, and carry on into thousands, capped at currentSetLimit
                                    // / 1000, when the raised cell9 passes 9.
                                    if (wrapFlag == 1) {

                                        if (Integer.parseInt(cell7.getText().toString()) + 1 > 9) {

                                            cell7.setText("0");
                                            cell9.setText(String.valueOf(Integer.parseInt(cell9.getText().toString()) + 1));

                                            if (Integer.parseInt(cell9.getText().toString()) > 9) {

                                                cell9.setText("0");

                                                if (Integer.parseInt(cell5.getText().toString()) < currentSetLimit / 1000) {
                                                    cell5.setText(String.valueOf(Integer.parseInt(cell5.getText().toString()) + 1));
                                                } else {
                                                    cell5.setText(String.valueOf(currentSetLimit / 1000));
                                                }

                                            }

                                        } else {

                                            cell7.setText(String.valueOf(Integer.parseInt(cell7.getText().toString()) + 1));
                                        }

                                        wrapFlag = 0;

                                    }

                                } else {

                                    if (Integer.parseInt(cell9.getText().toString()) < currentSetLimit % 1000 / 100) {

                                        cell8.setText(String.valueOf(state));

                                        if (turnDirection == 1 && Integer.parseInt(cell5.getText().toString()) < 1 && Integer.parseInt(cell9.getText().toString()) < 1 && Integer.parseInt(cell7.getText().toString()) < 1 && Integer.parseInt(cell8.getText().toString()) < 1) {
                                            carryFlag = 1;
                                        }

                                        if (carryFlag == 1) {
                                            cell8.setText("0");
                                        }

                                        if (wrapFlag == 1) {

                                            if (Integer.parseInt(cell7.getText().toString()) + 1 > 9) {

                                                cell7.setText("0");
                                                cell9.setText(String.valueOf(Integer.parseInt(cell9.getText().toString()) + 1));

                                                if (Integer.parseInt(cell9.getText().toString()) + 1 > 9) {

                                                    cell9.setText("0");

                                                    if (Integer.parseInt(cell5.getText().toString()) < currentSetLimit / 1000) {
                                                        cell5.setText(String.valueOf(Integer.parseInt(cell5.getText().toString()) + 1));
                                                    } else {
                                                        cell5.setText(String.valueOf(currentSetLimit / 1000));
                                                    }

                                                }

                                            } else {

                                                cell7.setText(String.valueOf(Integer.parseInt(cell7.getText().toString()) + 1));
                                            }

                                            wrapFlag = 0;

                                        }

                                    }else {
                                        cell8.setText("0");
                                        cell7.setText("0");
                                    }

                                }

                                // Backward wrap: borrow from tens, then cell9, then thousands,
                                // setting each emptied digit to 9. When all three are 0 they are
                                // set to 0.
                                if (wrapFlag == 2) {

                                    if (Integer.parseInt(cell7.getText().toString()) < 1) {

                                        if (Integer.parseInt(cell9.getText().toString()) < 1) {

                                            if (Integer.parseInt(cell5.getText().toString()) < 1) {

                                                cell5.setText("0");
                                                cell9.setText("0");
                                                cell7.setText("0");
                                            } else {
                                                cell5.setText(String.valueOf(Integer.parseInt(cell5.getText().toString()) - 1));
                                                cell9.setText("9");
                                                cell7.setText("9");
                                            }

                                        } else {
                                            cell9.setText(String.valueOf(Integer.parseInt(cell9.getText().toString()) - 1));
                                            cell7.setText("9");
                                        }

                                    } else {
                                        cell7.setText(String.valueOf(Integer.parseInt(cell7.getText().toString()) - 1));
                                    }

                                    wrapFlag = 0;

                                }

                                break;

                        }

                    }

                    // 转换旋钮设定值为整数
                    currentSetValue = Integer.parseInt(cell5.getText().toString() + cell9.getText() + cell7.getText() + cell8.getText());

                }

            }

        });

        // Handles drawer entries. Every selection, including unknown ids, closes the drawer and
        // returns true, which marks the item as handled and shows it as selected.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.nav_laguage:

                        // Opens the language screen.
                        Intent Intent_MainInfo_LanguageView = new Intent(MainActivity.this,
                                LanguageActivity.class);
                        startActivity(Intent_MainInfo_LanguageView);
                        break;

                    case R.id.nav_about:

                        // Opens the about screen.
                        Intent Intent_MainInfo_AboutView = new Intent(MainActivity.this,
                                AboutActivity.class);
                        startActivity(Intent_MainInfo_AboutView);
                        break;

                    // Asks for the device address in decimal, with the input filled from the
                    // stored preference or "01".
                    case R.id.nav_address:

                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(getString(R.string.slave_address));
                        addressInput = new EditText(MainActivity.this);
                        String hostName_Copy = getSharedPreferences("setting", Context.MODE_PRIVATE).getString("slaveAddress", null);
                        if (hostName_Copy == null) {
                            hostName_Copy = "01";
                        }
                        addressInput.setText(hostName_Copy);
                        // The number input class gives a numeric keyboard that accepts digits
                        // only, without a sign or decimal point.
                        addressInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        builder.setView(addressInput);
                        // 设置一个PositiveButton
                        builder.setPositiveButton(getString(R.string.esp_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // 空的或过长的输入按越界处理
                                int address;
                                // Example inputs: "" or "99999999999" fail to parse and become 0,
                                // "300" parses but is above 255; all three end in the out-of-range
                                // toast and leave the stored address unchanged.
                                try {
                                    address = Integer.parseInt(addressInput.getText().toString());
                                } catch (NumberFormatException ex) {
                                    address = 0;
                                }

                                // Accepted values update hostName and deviceAddress exactly as
                                // onCreate does: 255 gives "ff" and 7 gives "07". Typed text such
                                // as "007" is kept as entered. commit() writes the preference
                                // synchronously before returning, so the next onCreate reads the
                                // new value.
                                if (address >= 1 && address <= 255){
                                    hostName = addressInput.getText().toString();
                                    deviceAddress = Integer.toHexString(Integer.parseInt(addressInput.getText().toString()));
                                    if (deviceAddress.length() < 2) {
                                        StringBuffer stringBuffer = new StringBuffer().append("0").append(deviceAddress);
                                        deviceAddress = stringBuffer.toString();
                                    }
                                    getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("slaveAddress", addressInput.getText().toString()).commit();
                                }else {
                                    Toast.makeText(MainActivity.this, getString(R.string.overAddress), Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                        // 设置一个NegativeButton
                        builder.setNegativeButton(getString(R.string.cancel), null);
                        // 显示出该对话框
                        builder.show();
                        break;

                    // The Esptouch screen opens only while networkOk is true; otherwise the same
                    // not-connected message as at start-up is shown.
                    case R.id.nav_esp:// 连接wifi

                        if (networkOk){
                            Intent Intent_MainInfo_EspWifiView = new Intent(MainActivity.this,
                                    EsptouchActivity.class);
                            startActivity(Intent_MainInfo_EspWifiView);
                        }else {
                            Toast.makeText(MainActivity.this, getString(R.string.InterStatusAlert), Toast.LENGTH_SHORT).show();
                        }

                        break;

                    default:
                        break;

                }
                // Runs after every branch, so the drawer closes whichever entry was chosen, even
                // when a dialog or screen was opened.
                drawerLayout.closeDrawers();
                return true;
            }

        });
  }

    /*
     * Builds the main screen's options menu, back-key handling, network and Wi-Fi status checks, and
     * the setup of a line chart. setupChart looks up the LineChart view, sets its zoom, border and
     * background options, then sets the legend and the bottom, left and right axes. Each axis gets a
     * DecimalFormat-based label function: whole numbers on the X axis, two decimals with "V" on the
     * left and three decimals with "A" on the right. initChart runs only after all of that is set.
     * isNetworkConnected scans every network the ConnectivityManager reports and stops at the first
     * connected one.
     */
    private TextView statusView;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // Keeps the connect item so other code can change it later without searching the menu
        // again.
        connectMenuItem = menu.findItem(R.id.action_connect_adress);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key reaches handleBackPress; every key, back included, still makes this
        // method return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        }
        return false;
    }
    /**
     * Returns false when there is no ConnectivityManager, when its list is null or empty, or when
     * no entry is CONNECTED; otherwise it returns true on the first connected entry.
     */
    public boolean isNetworkConnected(Activity context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        if (cm == null){
            return false;
        }else {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    // Prints the index, state and type of each entry checked, up to and including
                    // the first connected one.
                    System.out.println(i + "===状态===" + info[i].getState());
                    System.out.println(i + "===类型===" + info[i].getTypeName());
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    
    /**
     * Reports only whether Wi-Fi is switched on, not whether it is connected.
     */
    private boolean isWifiEnabled() {
        WifiManager mWiFiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return mWiFiManager.isWifiEnabled();
    }
    
    private void setupChart() {
        chart = (LineChart) findViewById(R.id.lineChart);
        chart.animateX(1000);
        chart.setScaleYEnabled(false);
        //一进来先设置为true
        chart.setScaleXEnabled(true);
        // enable touch gestures
        chart.setPinchZoom(true);
        
        chart.setMaxVisibleValueCount(60);
        
        // set up the border
        chart.setDrawBorders(true);

        //禁止双击缩放
        chart.setDoubleTapToZoomEnabled(false);
        chart.invalidate();
        // no description text
        chart.setDescription(null);
      
        // An alpha of 20 out of 255 makes the dark tint about 8% opaque.
        chart.setBackgroundColor(Color.argb(20, 28, 34, 40));

        // A tap on the chart calls V_I_SetOff.
        chart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                V_I_SetOff();
            }
        });
        
        Legend l = chart.getLegend();
        // modify the legend ...
        l.setTextColor(Color.WHITE);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineWidth(1f);
        xAxis.setGranularity(1f);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawGridLines(false);
        xAxis.enableGridDashedLine(5,5,0);
        // X axis labels as whole numbers
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            // Pattern "0" rounds to a whole number, so 3.7 is shown as "4 " with a trailing space.
            protected DecimalFormat mFormat = new DecimalFormat("0");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return mFormat.format(value) + " ";
            }
        });

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setLabelCount(6);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setGranularity(0.2f);
        leftAxis.enableGridDashedLine(10,10,0);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setLabelCount(6,true);
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawAxisLine(true);

        // left axis shows voltage
        leftAxis.setValueFormatter(new IAxisValueFormatter() {

            // Pattern "0.00" keeps two decimals, so 1.234 is shown as "1.23V".
            protected DecimalFormat mFormat = new DecimalFormat("0.00");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return mFormat.format(value) + "V";
            }
        });
        
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setTextColor(Color.WHITE);
        rightAxis.enableGridDashedLine(10,10,0);
        rightAxis.setLabelCount(6,true);
        rightAxis.setGridLineWidth(1.0f);
        rightAxis.setAxisMinimum(0f);
        rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

        // right axis shows current
        rightAxis.setValueFormatter(new IAxisValueFormatter() {
            // Pattern "0.000" keeps three decimals, so 0.1256 is shown as "0.126A".
            protected DecimalFormat mFormat = new DecimalFormat("0.000");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return mFormat.format(value) + "A";
            }
        });

        // Called last, after every chart, legend and axis setting above is in place.
        initChart();
        
    }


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
    /**
     * Holds the widgets found in bindViews and the UI state that its listeners change; the instance
     * initializer gives that state its starting values.
     */

    private TextView voltageUnitText;
    private TextView voltageReadingText;
    private TextView currentReadingText;
    private TextView inVText;
    private ImageButton keyButton;
    private ImageView keyLockIcon, cvccIcon;
    private ImageView protectionIcon;
    private TextView modelText;

    private TextView batteryText;
    private TextView ampHourText;
    private TextView mWhText;
    private ImageView temperatureModeIcon;//温度模式
    private ImageView batteryIcon;
    private TextView deviceIdText;
    private TextView backlightText;
    private ImageButton rightButton;
    private ImageButton saveButton;
    private ImageButton leftButton;
    /**
     * Cursor used by the left and right buttons in voltage edit mode; its value picks which of
     * cell2–cell4 is yellow.
     */
    private int voltageCursor;
    /**
     * "00" at start, "08" after entering voltage edit, "09" after entering current edit.
     */
    private String setRegister;
    /**
     * Inflated from set_arry_view in bindViews but not attached to any parent there.
     */
    private View arrayView;
    private AlertDialog.Builder alertBuilder;

    private TextView pointView;
    private TextView point2View;

    Menu menu;
    MenuItem menuItem;

    // 构造初始化
    {
        // These defaults put both digit cursors on the "not editing" value 5, start with neither
        // edit mode active, and treat the device as disconnected until something sets connected.
        arrayMode = 0;
        setRegister = "00";
        voltageSelected = true;
        currentSelected = true;
        keyEnabled = true;
        modeState = 0;
        voltageCursor = 1;
        voltageEditing = false;
        currentCursor = 1;
        currentEditing = false;
        voltageDigit = 5;
        currentDigit = 5;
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

        voltageReadingText = (TextView) findViewById(R.id.textViewUdata);
        voltageReadingText.setTypeface(typeface);
        currentReadingText = (TextView) findViewById(R.id.textViewIdata);
        currentReadingText.setTypeface(typeface);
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
        voltageUnitText = (TextView) findViewById(R.id.voltage);
        voltageUnitText.setTypeface(typeface);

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
        // The voltage and current panels start highlighted, which matches the initial
        // voltageSelected and currentSelected values of true.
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
                voltageSelected = true;
                if (voltageSelected) {
                    voltageView.setBackgroundResource(R.drawable.view_knob_shap);
                    powerView.setBackgroundResource(R.drawable.view_chart_shape);
                    chart.getAxisLeft().setValueFormatter(new IAxisValueFormatter() {
                        @Override
                        public String getFormattedValue(float yValue, AxisBase paramAxisBase) {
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
                    chart.getAxisRight().setValueFormatter(new IAxisValueFormatter() {
                        @Override
                        public String getFormattedValue(float yValue, AxisBase paramAxisBase) {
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
                voltageSelected = false;
                if (!voltageSelected) {
                    powerView.setBackgroundResource(R.drawable.view_knob_shap);
                    voltageView.setBackgroundResource(R.drawable.view_chart_shape);
                    chart.getAxisLeft().setValueFormatter(new IAxisValueFormatter() {
                        @Override
                        public String getFormattedValue(float yValue, AxisBase paramAxisBase) {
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
                    chart.getAxisRight().setValueFormatter(new IAxisValueFormatter() {
                        @Override
                        public String getFormattedValue(float yValue, AxisBase paramAxisBase) {
                            return new DecimalFormat("00.00").format(yValue) + "V";
                        }
                    });
                }
                V_I_SetOff();
            }
        });

        // The linear row repeats the voltage set button's handler line for line, so the two must
        // be changed together.
        LinearLayout voltageRow = (LinearLayout) findViewById(R.id.linear);
        voltageRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!connected)
                    return;
                // Enters voltage edit mode, leaves current edit mode, and places the cursor on
                // cell4, the last digit, shown in yellow.
                voltageEditing = true;
                currentEditing = false;
                setRegister = "08";
                // currentSetButton is assigned further down in bindViews; it has its value by the
                // time a click arrives.
                voltageSetButton.setBackgroundResource(R.drawable.set_a_on);
                currentSetButton.setBackgroundResource(R.drawable.set_i_off);
                outputState = 0;
                resetTabColors();
                voltageCursor = 4;
                cell1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                cell2.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                cell3.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                cell4.setBackgroundColor(Color.YELLOW);
                voltageDigit = 4;
            }
        });

        // The linear2 row repeats the current set button's handler line for line, so the two must
        // be changed together.
        LinearLayout currentRow = (LinearLayout) findViewById(R.id.linear2);
        currentRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!connected)
                    return;
                // Enters current edit mode, leaves voltage edit mode, and places the cursor on
                // cell8. cell5–cell9 are only assigned later in bindViews.
                currentEditing = true;
                voltageEditing = false;
                setRegister = "09";
                voltageSetButton.setBackgroundResource(R.drawable.set_v_off);
                currentSetButton.setBackgroundResource(R.drawable.set_i_on);
                outputState = 1;
                resetHeaderColors();
                currentCursor = 4;
                cell5.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                // With arrayMode 0 the second digit is cell6; with 1 it is the decimal point view
                // cell9.
                if (arrayMode == 0)
                    cell6.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                else if (arrayMode == 1)
                    cell9.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                cell7.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                cell8.setBackgroundColor(Color.YELLOW);
                currentDigit = 4;
            }
        });

        // Pressing voltage set while disconnected does nothing.
        voltageSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!connected)
                    return;
                voltageEditing = true;
                currentEditing = false;
                setRegister = "08";
                voltageSetButton.setBackgroundResource(R.drawable.set_a_on);
                currentSetButton.setBackgroundResource(R.drawable.set_i_off);
                outputState = 0;
                resetTabColors();
                voltageCursor = 4;
                cell1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                cell2.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                cell3.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                cell4.setBackgroundColor(Color.YELLOW);
                voltageDigit = 4;
            }
        });

        currentSetButton = (ImageButton) findViewById(R.id.I_set);
        currentSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!connected)
                    return;
                currentEditing = true;
                voltageEditing = false;
                setRegister = "09";
                voltageSetButton.setBackgroundResource(R.drawable.set_v_off);
                currentSetButton.setBackgroundResource(R.drawable.set_i_on);
                outputState = 1;
                resetHeaderColors();
                currentCursor = 4;
                cell5.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                if (arrayMode == 0)
                    cell6.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                else if (arrayMode == 1)
                    cell9.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                cell7.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                cell8.setBackgroundColor(Color.YELLOW);
                currentDigit = 4;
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
        this.keyLockIcon = (ImageView) findViewById(R.id.image_lock);
        keyLockIcon.setImageResource(R.drawable.lock_off);
        protectionIcon = (ImageView) findViewById(R.id.image_ovp);
        protectionIcon.setImageResource(R.drawable.normal);
        cvccIcon = (ImageView) findViewById(R.id.image_ocp);
        cvccIcon.setImageResource(R.drawable.cv_off);

        backlightText = (TextView) findViewById(R.id.systemLight);

        systemTemperText = (TextView) findViewById(R.id.systemTemper);
        this.temperatureModeIcon = (ImageView) findViewById(R.id.temperMode);
        // Flips the temperature unit, saves it with commit, which writes synchronously, and
        // updates the unit icon. When disconnected, both temperature texts also show zero in the
        // new unit.
        temperatureModeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temperatureFahrenheit = !temperatureFahrenheit;
                SharedPreferences sharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("temperatureFlag", temperatureFahrenheit);
                editor.commit();
                if (!temperatureFahrenheit)
                    temperatureModeIcon.setImageResource(R.drawable.temperc);
                else
                    temperatureModeIcon.setImageResource(R.drawable.temperf);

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

        modelText = (TextView) findViewById(R.id.ProductModel);
        deviceIdText = (TextView) findViewById(R.id.ProductSN);
        firmwareText = (TextView) findViewById(R.id.ProductFirmware);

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
        this.leftButton = (ImageButton) findViewById(R.id.leftButton);
        // Works only on ACTION_DOWN (0) and only in an active edit mode. It moves the cursor left
        // and wraps at the low end: from cell4 the highlights go 3, 2, then back to 4. Returning
        // false lets the button's own touch handling still run.
        leftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == 0) {
                    if (voltageEditing) {
                        // Trace from 4 (after voltage set): 3 lands in the ">= 3" branch (cell3,
                        // mode 3). 2 selects cell2. 1 falls into "<= 1" and resets to 4 (cell4).
                        --voltageCursor;
                        if (voltageCursor <= 1) {
                            voltageCursor = 4;
                            cell1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell2.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell3.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell4.setBackgroundColor(Color.YELLOW);
                            voltageDigit = 4;
                        } else if (voltageCursor == 2) {
                            cell1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell2.setBackgroundColor(Color.YELLOW);
                            cell3.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell4.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            voltageDigit = 2;
                        } else if (voltageCursor >= 3) {
                            // Clamping to 3 keeps the cursor in range even if voltageCursor started
                            // above 4.
                            voltageCursor = 3;
                            cell1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell2.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell3.setBackgroundColor(Color.YELLOW);
                            cell4.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            voltageDigit = 3;
                        }
                    }
                    if (currentEditing) {
                        // Follows the same steps as the voltage cursor, but moves the yellow
                        // highlight across cell8, cell7 and cell6 or cell9, and stores the level
                        // in currentDigit.
                        --currentCursor;
                        if (currentCursor <= 1) {
                            currentCursor = 4;
                            cell5.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            if (arrayMode == 0)
                                cell6.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            else if (arrayMode == 1)
                                cell9.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell7.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell8.setBackgroundColor(Color.YELLOW);
                            currentDigit = 4;
                        } else if (currentCursor == 2) {
                            cell5.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            if (arrayMode == 0)
                                cell6.setBackgroundColor(Color.YELLOW);
                            else if (arrayMode == 1)
                                cell9.setBackgroundColor(Color.YELLOW);
                            cell7.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell8.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            currentDigit = 2;
                        } else if (currentCursor >= 3) {
                            currentCursor = 3;
                            cell5.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            if (arrayMode == 0)
                                cell6.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            else if (arrayMode == 1)
                                cell9.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell7.setBackgroundColor(Color.YELLOW);
                            cell8.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            currentDigit = 3;
                        }
                    }
                } else {
                    int action = event.getAction();
                }
                return false;
            }
        });

        this.saveButton = (ImageButton) findViewById(R.id.setButton);
        // On ACTION_DOWN it queues command 4 with awaitingAck and exits both edit modes. Both
        // digit levels go back to 5, their starting value, so no further left or right press
        // changes the highlight until a set button is pressed again.
        saveButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == 0) {
                    modeState = 1;
                    voltageDigit = 5;
                    currentDigit = 5;
                    commandState = 4;
                    awaitingAck = true;
                    currentEditing = false;
                    voltageEditing = false;
                } else {
                    int action = event.getAction();
                }
                return false;
            }
        });

        // Moves the highlighted digit one step to the right
        this.rightButton = (ImageButton) findViewById(R.id.rightButton);
        // Moves the cursor right on ACTION_DOWN while an edit mode is active, and wraps when the
        // count reaches 4. The branches are tested in order, so the wrap test comes first.
        rightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == 0) {
                    if (voltageEditing) {
                        ++voltageCursor;
                        // Trace from 4 (after voltage set): 5 wraps to 1 with cell4 yellow. Then 2
                        // gives cell2, 3 gives cell3, and 4 wraps again to 1 with cell4.
                        if (voltageCursor >= 4) {
                            voltageCursor = 1;
                            cell1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell2.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell3.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell4.setBackgroundColor(Color.YELLOW);
                            voltageDigit = 4;
                        } else if (voltageCursor == 2) {
                            cell1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell2.setBackgroundColor(Color.YELLOW);
                            cell3.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell4.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            voltageDigit = 2;
                        } else if (voltageCursor >= 3) {
                            cell1.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell2.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell3.setBackgroundColor(Color.YELLOW);
                            cell4.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            voltageDigit = 3;
                        }
                    }
                    if (currentEditing) {
                        // Follows the same wrap as the voltage row: reaching 4 or more stores 1
                        // but keeps cell8 yellow with level 4. The next presses give 2 (the second
                        // digit) and then 3 (cell7).
                        ++currentCursor;
                        if (currentCursor >= 4) {
                            currentCursor = 1;
                            cell5.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            if (arrayMode == 0)
                                cell6.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            else if (arrayMode == 1)
                                cell9.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell7.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell8.setBackgroundColor(Color.YELLOW);
                            currentDigit = 4;
                        } else if (currentCursor == 1) {
                            cell5.setBackgroundColor(Color.YELLOW);
                            if (arrayMode == 0)
                                cell6.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            else if (arrayMode == 1)
                                cell9.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell7.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell8.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            currentDigit = 1;
                        } else if (currentCursor == 2) {
                            cell5.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            if (arrayMode == 0)
                                cell6.setBackgroundColor(Color.YELLOW);
                            else if (arrayMode == 1)
                                cell9.setBackgroundColor(Color.YELLOW);
                            cell7.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell8.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            currentDigit = 2;
                        } else if (currentCursor == 3) {
                            cell5.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            if (arrayMode == 0)
                                cell6.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            else if (arrayMode == 1)
                                cell9.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            cell7.setBackgroundColor(Color.YELLOW);
                            cell8.setBackgroundColor(getResources().getColor(R.color.Setcolor));
                            currentDigit = 3;
                        }
                    }
                } else {
                    int action = event.getAction();
                }
                return false;
            }
        });
    }

    /*
     * Main screen of a socket-based instrument assistant, built around a numeric field commandState.
     * Each click handler records the user's intent there as a code: 2 after the single picker, 6 after
     * a time sync, 7 or 8 from the array dialog, 3 or 0 when that dialog closes. The handlers also
     * store the values that go with that intent in fields, such as the picked index, scaled setpoints
     * and the broken-down clock time. The chart, ring gauges and chat-style log (entries plus adapter)
     * display readings. onDestroy tears down the connection and the Handler's queued runnable.
     */

    private static final String TAG = "MainActivity";
    /**
     * Command selector read by pollRunnable each tick; most cases reset it to 0 after sending
     * once, case 7 leaves it unchanged and case 8 moves it to 7.
     * Holds the last command requested by a control: 1 from the key button, 4 from the save
     * button.
     */
    //标志
    private int commandState = 0;
    private int backlightLevel;
    private boolean isConnecting = false;

    private TextView arrayVoltageRead;
    private TextView arrayCurrentRead;
    private TextView arrayOutVoltageText;
    private TextView arrayOcpRead;
    private EditText arrayVoltageInput;
    private EditText arrayCurrentInput;
    private EditText arrayOutVoltageInput;
    private EditText arrayOcpWrite;
    private boolean arrayPicked = false;//标志
    /**
     * Turns false while any of the four array input fields has focus, and back to true when focus
     * leaves or the dialog closes.
     * When true, array frames also refill the editable array inputs with the values just read.
     */
    private boolean arrayWriteEnabled = true;//标志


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
        voltageSet.setColor(Color.GREEN);
        voltageSet.setDrawCircles(false);
        voltageSet.setDrawValues(false);

        // current
        entries = new ArrayList<>();
        for (int i = 0; i <= 5; i++) {
            entries.add(new Entry(i, 0f));
        }
        LineDataSet currentSet = new LineDataSet(entries, getString(R.string.chartI));
        currentSet.setColor(getResources().getColor(R.color.IOUT));
        currentSet.setDrawCircles(false);
        currentSet.setDrawValues(false);

        // data
        LineData lineData = new LineData();
        lineData.addDataSet(voltageSet);
        lineData.addDataSet(currentSet);
        lineData.setDrawValues(false);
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
        mWakeLock.release();
        handler.removeCallbacks(pollRunnable);//移除handler对象中队列中的runnable对象
    }

    //滑轮控件
    public void onSinglePicker(View view) {
        // Six items with ids 1..6 labelled "0".."5"; the picker is preselected from backlightLevel.
        List<PickerItem> list = new ArrayList<>();
        list.add(new PickerItem(1, "0"));
        list.add(new PickerItem(2, "1"));
        list.add(new PickerItem(3, "2"));
        list.add(new PickerItem(4, "3"));
        list.add(new PickerItem(5, "4"));
        list.add(new PickerItem(6, "5"));
        final SinglePicker<PickerItem> picker = new SinglePicker<>(this, list);
        picker.setCycle(false);
        picker.setSelectedIndex(backlightLevel);
        picker.setCycle(true);
        picker.setCanceledOnTouchOutside(true);
        picker.setLineColor(0xFF888888);
        picker.setBackgroundColor(Color.parseColor("#EEE5DE"));
        picker.setTextColor(0xFF000000);
        picker.setTopBackgroundColor(Color.parseColor("#DCDCDC"));
        picker.setCancelTextColor(0xFF000000);
        picker.setSubmitTextColor(0xFF000000);
        picker.setCanceledOnTouchOutside(true);
        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<PickerItem>() {
            @Override
            public void onItemPicked(int index, PickerItem item) {
                // Runs only when the user confirms a pick, which queues the write; closing the
                // picker without picking sends nothing.
                isConnecting = true;
                configValue = index;
                commandState = 2;
            }
        });
        picker.show();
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
        picker.setCycle(false);
        picker.setSelectedIndex(1);
        picker.setCycle(true);
        picker.setCanceledOnTouchOutside(true);
        picker.setLineColor(0xFF888888);
        picker.setBackgroundColor(Color.parseColor("#EEE5DE"));
        picker.setTextColor(0xFF000000);
        picker.setTopBackgroundColor(Color.parseColor("#C0C0C0"));
        picker.setTextColor(0xFF000000);
        picker.setCancelTextColor(0xFF000000);
        picker.setSubmitTextColor(0xFF000000);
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
                Button callOutButton = arrayView.findViewById(R.id.CallOut_Commend_Button);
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
                            voltageWriteValue = (int) (Float.parseFloat(arrayVoltageInput.getText().toString()) * 100);//Vset_write_value
                            ovpWriteValue = (int) (Float.parseFloat(arrayOutVoltageInput.getText().toString()) * 100);//OVP_set_write_value
                            // In mode 0, current "1.5" becomes 1500; in mode 1 it becomes 150.
                            if (arrayMode == 0) {
                                currentWriteValue = (int) (Float.parseFloat(arrayCurrentInput.getText().toString()) * 1000);//Ichx_set_write_value
                                ocpWriteValue = (int) (Float.parseFloat(arrayOcpWrite.getText().toString()) * 1000);//OCP_set_write_value
                            } else if (arrayMode == 1) {
                                currentWriteValue = (int) (Float.parseFloat(arrayCurrentInput.getText().toString()) * 100);//currentWriteValue表示电流
                                ocpWriteValue = (int) (Float.parseFloat(arrayOcpWrite.getText().toString()) * 100);
                            }
                        } catch (NumberFormatException ex) {
                            // 输入为空或不是数字
                            showToast(getString(R.string.massage_InputError));
                            // Fields parsed before the failing one keep their new values; only the
                            // range check and the state change are skipped.
                            return;
                        }
                        Log.e(TAG, "arryVsetWriteValue:" + voltageWriteValue + ":" + currentWriteValue + ":" + ovpWriteValue + ":" + ocpWriteValue);
                        // Upper limits in scaled units: 6000 is 60 V at ×100 or 6 A at ×1000, and
                        // 6200 is 62 or 6.2. Nothing checks a lower bound here.
                        if (voltageWriteValue > 6000 || currentWriteValue > 6000 || ovpWriteValue > 6200 || ocpWriteValue > 6200) {
                            showToast(getString(R.string.massage_InputError));
                        } else {
                            Log.e(TAG, "arryVsetWriteValue:" + voltageWriteValue);
                            // Reached only when all four values pass. The dialog stays open, and
                            // focus is cleared so writing is re-enabled.
                            commandState = 8;
                            arrayVoltageInput.clearFocus();
                            arrayWriteEnabled = true;
                        }
                    }
                });
                callOutButton.setOnClickListener(new View.OnClickListener() {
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
        picker.show();
        V_I_SetOff();

    }

    public void onSynchronisedTime(View view) {
        Calendar calendar = Calendar.getInstance();
        //获取当前时间
        this.year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 turns January into 1 and December into 12.
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);
        this.second = calendar.get(Calendar.SECOND);
        System.out.println(year + "年" + month + "月" + day + "日" + hour + "时" + minute + "分" + second + "秒");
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
            temperatureModeIcon.setImageResource(R.drawable.temperc);
        } else {
            temperatureModeIcon.setImageResource(R.drawable.temperf);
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



    /*
     * Turns raw frames read from a socket connection into on-screen readings for a device that reports
     * output voltage, current, power, protection, battery and temperature data. Each frame string goes
     * through handleFrame, which maps it to bytes and then picks a path by connection state, frame
     * length and marker bytes. The paths are: identifying the model while not yet connected, decoding
     * a full status frame, showing a short acknowledgement, or decoding a four-value array frame.
     * Decoded values are kept in the activity's fields as well as written to views, and the connected,
     * isBound and checkUpdate flags make some steps happen only once per connection. Every path ends
     * by adding the frame to the message log.
     */
    /**
     * Activity whose fields hold both the views and the last decoded register values; handleFrame
     * writes them and other handlers read flags such as keyLockState, arrayWriteEnabled and
     * currentEditing to decide what a frame may overwrite.
     */
    private int auxValue;
    /**
     * The four ID bytes are kept as long so that shifting the top byte left by 24 cannot turn the
     * combined device ID negative.
     */
    private long deviceIdByte0;
    private long deviceIdByte1;
    private long deviceIdByte2;
    private long deviceIdByte3;
    /**
     * Firmware version in hundredths, so a raw 123 is shown as V1.23.
     * Held in hundredths, so a firmware version of 1.5 corresponds to 150.
     */
    private int currentVersion;
    /**
     * Ampere-hours and energy counters are assembled from four bytes each, not two, so they can
     * exceed 65535.
     */
    private int ampHours;
    private int mWhRaw;
    private int arrayVoltageRaw;
    private int arrayCurrentRaw;
    private int arrayOutVoltageRaw;
    private int arrayOutCurrentRaw;
    private int batteryState;
    private int batteryVoltageRaw;
    private int batteryTempSign;
    private int batteryTemp;
    private int protectionState;
    private int cvccMode;
    private int outputSwitch;
    private int systemTempSign;
    private int systemTemp;
    private int systemTempFSign;
    private int systemTempF;
    private long deviceId;
    private int value3;
    private int value5;
    private int frameType;
    private int batteryTempFSign;
    private int batteryTempF;
    private int highByte;
    private int lowByte;
    private int highByte2;
    private int lowByte2;
    /**
     * gainLevel, offsetLevel and value3 all receive the same voltage setpoint word from bytes
     * 19-20.
     */
    private int gainLevel;
    private int offsetLevel;
    private int currentSetRaw;
    private int currentSet;
    private int stepCount;
    private int outputVoltage;
    private int currentRaw;
    private int dialStep;
    private int modelNumber;
    /**
     * Only the value 2 makes identification colour cell6 and cell9 for the two-decimal models.
     * Cursor used by the left and right buttons in current edit mode, in the same way as
     * voltageCursor but for cell5–cell8.
     */
    private int currentCursor = 1;
    /**
     * Set together with connected; the first full status frame clears it and starts the delayed
     * polling runnable, so polling is scheduled once per connection.
     */
    private boolean isBound = false;
    Menu mainMenu = null;

    //update data.
    private void handleFrame(String str) {
        // Incremented before any length check, so short and unrecognised frames are counted too.
        this.frameCount++;

        // The log entry is built from the untouched string and added on every exit path, exactly
        // once per call.
        ChatMessage message = new ChatMessage(str, 0);
        byte[] bt = new byte[str.length()];
        try {
            // ISO-8859-1 maps each char 0-255 to one byte of the same value, recovering the raw
            // frame; if the charset were missing, bt would stay a zero-filled array of the
            // string's length.
            bt = str.getBytes("iso8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // All later branches read at least bt[3] and bt[4], so frames under five bytes are only
        // logged.
        if (bt.length < 5) {
            addEntry(message);
            return;
        }

        if (false == connected) {
            //identify connected model.
            highByte = ((int) bt[3]) & 0x000000FF;
            // Big-endian word: bt[3]=0xEA, bt[4]=0x9D gives 234*256+157=60061.
            lowByte = ((int) bt[4]) & 0x000000FF;
            // Each model accepts two type values, for example 60061 or 60062, and both lead to the
            // same setup.
            frameType = highByte * 256 + lowByte;

            if ((60061 == frameType) || (60062 == frameType)) {
                // modelNumber, voltageSetLimit and currentSetLimit hold per-model numbers;
                // voltageSetLimit is later overwritten by every full status frame.
                modelNumber = 6006;
                modelText.setText("RD6006");
                cell5.setText("0");
                // In this layout cell9 holds the decimal point and cell6 a digit, matching the
                // three-decimal current setpoint; the other two models swap the roles of cell6 and
                // cell9.
                cell9.setText(".");
                cell6.setText("0");
                cell7.setText("0");
                cell8.setText("0");
                arrayMode = 0;
                voltageSetLimit = 6000;
                currentSetLimit = 6000;
            } else if ((60121 == frameType) || (60122 == frameType)) {
                modelNumber = 6012;
                modelText.setText("RD6012");
                cell5.setText("0");
                cell9.setText("0");
                cell6.setText(".");
                cell7.setText("0");
                cell8.setText("0");
                // Only at currentCursor 2 are the point cell and the extra digit cell
                // recoloured.
                if (currentCursor == 2) {
                    cell6.setBackgroundColor(getResources().getColor(com.evnotro.socketassistant.R.color.Setcolor));
                    cell9.setBackgroundColor(Color.YELLOW);
                }
                arrayMode = 1;
                voltageSetLimit = 6000;
                currentSetLimit = 1200;
            } else if ((60181 == frameType) || (60182 == frameType)) {
                modelNumber = 6018;
                modelText.setText("RD6018");
                cell5.setText("0");
                cell9.setText("0");
                cell6.setText(".");
                cell7.setText("0");
                cell8.setText("0");
                if (currentCursor == 2) {
                    cell6.setBackgroundColor(getResources().getColor(com.evnotro.socketassistant.R.color.Setcolor));
                    cell9.setBackgroundColor(Color.YELLOW);
                }
                arrayMode = 1;
                voltageSetLimit = 6000;
                currentSetLimit = 1800;

            }

            // These resets run for any type value, even one that matches no model, so an unknown
            // reply still clears the set modes, the button images and the colours without marking
            // the link connected.
            currentEditing = false;
            voltageEditing = false;

            //resume CV&CC etc.
            voltageSetButton.setBackgroundResource(com.evnotro.socketassistant.R.drawable.set_v_off);
            currentSetButton.setBackgroundResource(com.evnotro.socketassistant.R.drawable.set_i_off);
            outputState = 0;

            resetHeaderColors();
            resetTabColors();
            //successful.
            if ((60061 == frameType) || (60062 == frameType) || (60121 == frameType) || (60122 == frameType) || (60181 == frameType) || (60182 == frameType)) {
                //Request all status.
                Toast.makeText(MainActivity.this, getString(com.evnotro.socketassistant.R.string.connectsucceed), Toast.LENGTH_SHORT).show();
                // The send runs on a pool thread rather than the caller's thread; a new pool is
                // created on every successful identification.
                ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
                cachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Hex text of six bytes starting with the device address, e.g. "01" + "03"
                        // + "00" + "00" + "00" + "78" becomes "010300000078", which is turned into
                        // bytes and then back into spaced hex text for the connection.
                        String commandStr = concatStrings(deviceAddress, "03", "00", "00", "00", "78");
                        byte[] command = HexUtils.hexToBytes(commandStr);
                        connection.send(-1, bytesToHex(command));
                    }
                });
                connected = true;
                isBound = true;
                connectMenuItem.setTitle(getString(com.evnotro.socketassistant.R.string.connected));
            }
        } else if (40 < bt.length) {//Update data.
            // The deepest read below is bt[228], which needs at least 229 bytes, so shorter long
            // frames are only logged.
            if (bt.length <= 228) {
                addEntry(message);
                return;
            }
            if (isBound == true) {
                handler.postDelayed(pollRunnable, 1000L);
                isBound = false;
            }

            // Setpoint digits and the aux code are refreshed only when no setpoint edit, mode 1 or
            // connect is in progress, so a frame cannot overwrite digits the user is changing.
            if ((false == voltageEditing) && (false == currentEditing) && (1 != modeState) && (false == isConnecting)) {
                //v & i set.
                highByte = ((int) bt[19]) & 0x000000FF;
                lowByte = ((int) bt[20]) & 0x000000FF;
                gainLevel = highByte * 256 + lowByte;
                offsetLevel = gainLevel;
                value3 = offsetLevel;
                // Splits the voltage setpoint into four digits: 1200 gives 1, 2, 0, 0.
                cell1.setText(String.valueOf(offsetLevel / 1000));
                cell2.setText(String.valueOf(((offsetLevel % 1000) / 100)));
                cell3.setText(String.valueOf(((offsetLevel % 100) / 10)));
                cell4.setText(String.valueOf((offsetLevel % 10)));

                highByte = ((int) bt[21]) & 0x000000FF;
                lowByte = ((int) bt[22]) & 0x000000FF;
                currentSetRaw = highByte * 256 + lowByte;
                currentSet = currentSetRaw;
                value5 = currentSet;
                cell5.setText(String.valueOf((currentSet / 1000)));
                // Mode 0 puts the hundreds digit in cell6 and a dot in cell9; mode 1 puts the
                // hundreds digit in cell9 and keeps the dot set in cell6 at connect time.
                if (arrayMode == 0) {
                    cell6.setText(String.valueOf((currentSet % 1000) / 100));
                    cell9.setText(".");
                } else if (arrayMode == 1) {
                    cell9.setText(String.valueOf((currentSet % 1000) / 100));
                }
                cell7.setText(String.valueOf((currentSet % 100) / 10));
                cell8.setText(String.valueOf((currentSet % 10)));

                //auxiliary information.
                highByte = ((int) bt[147]) & 0x000000FF;
                lowByte = ((int) bt[148]) & 0x000000FF;
                backlightLevel = highByte * 256 + lowByte;
                backlightText.setText("" + backlightLevel);

            }
            //output voltage.
            highByte = ((int) bt[23]) & 0x000000FF;
            lowByte = ((int) bt[24]) & 0x000000FF;
            stepCount = highByte * 256 + lowByte;
            outputVoltage = stepCount;
            // Pads to two integer digits: 500 formats as "5.00" (length 4) and is shown as
            // "05.00V", while 1234 formats as "12.34" and is shown unchanged.
            if (String.format("%.2f", outputVoltage / 100.0).length() > 4) {
                voltageReadingText.setText(String.format("%.2f", outputVoltage / 100.0) + "V");
            } else {
                voltageReadingText.setText("0" + String.format("%.2f", outputVoltage / 100.0) + "V");
            }
            // Ring percent is 1.6 per volt, so 5.00 V fills 8 percent.
            voltageRing.setPercent((float) (1.6 * (outputVoltage / 100.0)));

            //output current.
            highByte = ((int) bt[25]) & 0x000000FF;
            lowByte = ((int) bt[26]) & 0x000000FF;
            currentRaw = highByte * 256 + lowByte;
            outputCurrent = currentRaw;
            if (arrayMode == 0) {
                currentReadingText.setText(String.format("%.3f", (float) outputCurrent / 1000.0) + "A");
                // Mode 0 shows current with three decimals (1000 gives "1.000A"), while its ring
                // still scales outputCurrent by 100.
                currentRing.setPercent((float) (1.6 * (outputCurrent / 100.0)));
            } else if (arrayMode == 1) {
                if (String.format("%.2f", (float) outputCurrent / 100.0).length() > 4) {
                    currentReadingText.setText(String.format("%.2f", (float) outputCurrent / 100.0) + "A");
                } else {
                    currentReadingText.setText("0" + String.format("%.2f", (float) outputCurrent / 100.0) + "A");
                }
                // Mode 1 shows two decimals with the same zero padding as voltage and uses a
                // steeper ring factor of 8.3.
                currentRing.setPercent((float) (8.3 * (outputCurrent / 100.0)));
            }

            //output power.
            outputPower = outputVoltage * outputCurrent;
            if (arrayMode == 0) {
                if (String.format("%.2f", outputPower / 100000.0).length() > 4) {
                    outputPowerText.setText(String.format("%.2f", outputPower / 100000.0) + "W");
                } else {
                    outputPowerText.setText("0" + String.format("%.2f", outputPower / 100000.0) + "W");
                }
                powerRing.setPercent((float) (0.277 * (outputPower / 100000.0)));
            }
            if (arrayMode == 1) {
                if (String.format("%.2f", outputPower / 10000.0).length() > 4) {
                    outputPowerText.setText(String.format("%.2f", outputPower / 10000.0) + "W");
                } else {
                    outputPowerText.setText("0" + String.format("%.2f", outputPower / 10000.0) + "W");
                }
                powerRing.setPercent((float) (0.138 * (outputPower / 10000.0)));
            }
            //input voltage.
            highByte = ((int) bt[31]) & 0x000000FF;
            lowByte = ((int) bt[32]) & 0x000000FF;
            dialStep = highByte * 256 + lowByte;
            inputVoltage = dialStep;
            // voltageSetLimit is recomputed from the input-voltage word on every full frame,
            // replacing the per-model value set at identification.
            voltageSetLimit = dialStep - 101;
            if (String.format("%.2f", inputVoltage / 100.0).length() > 4) {
                inVText.setText(String.format("%.2f", inputVoltage / 100.0) + "V");
            } else {
                inVText.setText("0" + String.format("%.2f", inputVoltage / 100.0) + "V");
            }
            // The input voltage drives energyRing at 1.444 percent per volt.
            energyRing.setPercent((float) (1.444 * (inputVoltage / 100.0)));

            //key lock.
            highByte = ((int) bt[33]) & 0x000000FF;
            lowByte = ((int) bt[34]) & 0x000000FF;
            // Any non-zero word from bytes 33-34 shows the locked image.
            alarmSent = highByte * 256 + lowByte;
            if (alarmSent == 0) {
                keyLockIcon.setImageResource(com.evnotro.socketassistant.R.drawable.lock_off);
            } else {
                keyLockIcon.setImageResource(com.evnotro.socketassistant.R.drawable.lock_on);
            }

            //protection status.
            highByte = ((int) bt[35]) & 0x000000FF;
            lowByte = ((int) bt[36]) & 0x000000FF;
            protectionState = highByte * 256 + lowByte;
            // Values 0-3 pick the normal, OVP, OCP or OTP image; any other value leaves the
            // previous image in place.
            switch (protectionState) {
                case 0:
                    protectionIcon.setImageResource(com.evnotro.socketassistant.R.drawable.normal);
                    break;
                case 1:
                    protectionIcon.setImageResource(com.evnotro.socketassistant.R.drawable.ovp_on);
                    break;
                case 2:
                    protectionIcon.setImageResource(com.evnotro.socketassistant.R.drawable.ocp_on);
                    break;
                case 3:
                    protectionIcon.setImageResource(com.evnotro.socketassistant.R.drawable.otp_on);
                    break;
                default:
                    break;
            }

            highByte = ((int) bt[37]) & 0x000000FF;
            lowByte = ((int) bt[38]) & 0x000000FF;
            cvccMode = highByte * 256 + lowByte;
            // Zero shows the CV image and every other value the CC image.
            if (cvccMode == 0) {
                cvccIcon.setImageResource(com.evnotro.socketassistant.R.drawable.cv_on);
            } else {
                cvccIcon.setImageResource(com.evnotro.socketassistant.R.drawable.cc_on);
            }
            //resume lock
            if (keyLockState == 0) {
                highByte = ((int) bt[39]) & 0x000000FF;
                lowByte = ((int) bt[40]) & 0x000000FF;
                outputSwitch = highByte * 256 + lowByte;
                if (outputSwitch == 0) {
                    keyButton.setBackgroundResource(com.evnotro.socketassistant.R.drawable.key_off);
                    keyEnabled = false;
                } else {
                    keyButton.setBackgroundResource(com.evnotro.socketassistant.R.drawable.key_on);
                    keyEnabled = true;
                }
            }

            //batteryState
            highByte = ((int) bt[67]) & 0x000000FF;
            lowByte = ((int) bt[68]) & 0x000000FF;
            batteryState = highByte * 256 + lowByte;
            //battery voltage
            highByte = ((int) bt[69]) & 0x000000FF;
            lowByte = ((int) bt[70]) & 0x000000FF;
            batteryVoltageRaw = highByte * 256 + lowByte;
            // Battery states other than 0 and 1 change neither the icon nor the text.
            if (batteryState == 0) {
                batteryIcon.setImageResource(com.evnotro.socketassistant.R.drawable.battery_off);
                batteryText.setText("00.00V");
            } else if (batteryState == 1) {
                batteryIcon.setImageResource(com.evnotro.socketassistant.R.drawable.battery_on);
                if (String.format("%.2f", batteryVoltageRaw / 100.0).length() > 4) {
                    batteryText.setText(String.format("%.2f", batteryVoltageRaw / 100.0) + "V");
                } else {
                    batteryText.setText("0" + String.format("%.2f", batteryVoltageRaw / 100.0) + "V");
                }
            }

            //battery temperature.
            highByte = ((int) bt[71]) & 0x000000FF;
            lowByte = ((int) bt[72]) & 0x000000FF;
            batteryTempSign = highByte * 256 + lowByte;
            //battery temperature.
            highByte = ((int) bt[73]) & 0x000000FF;
            lowByte = ((int) bt[74]) & 0x000000FF;
            batteryTemp = highByte * 256 + lowByte;
            //battery temperature (C->F).
            highByte = ((int) bt[75]) & 0x000000FF;
            lowByte = ((int) bt[76]) & 0x000000FF;
            batteryTempFSign = highByte * 256 + lowByte;
            //battery temperature (C->F).
            highByte = ((int) bt[77]) & 0x000000FF;
            lowByte = ((int) bt[78]) & 0x000000FF;
            batteryTempF = highByte * 256 + lowByte;
            // batteryTemp holds the Celsius magnitude, batteryTempSign its sign flag, batteryTempF
            // the Fahrenheit magnitude and batteryTempFSign its sign flag; magnitudes of 100 or
            // more show dashes in the selected unit.
            if (batteryTemp < 100) {//100℃
                if (temperatureFahrenheit == false) {//C
                    if (batteryTempSign == 0) {
                        batteryTemperText.setText(String.format("%2d", batteryTemp) + "℃");
                    } else {
                        if (batteryTemp < 10) {
                            // Negative Celsius is shown only below 10, e.g. magnitude 5 gives "-
                            // 5℃" because %2d pads to width two; larger negative magnitudes show
                            // dashes.
                            batteryTemperText.setText(String.format("-%2d", batteryTemp) + "℃");
                        } else {
                            batteryTemperText.setText("--" + "℃");
                        }
                    }
                } else {//F
                    if (batteryTempFSign == 0) {
                        batteryTemperText.setText(String.format("%2d", batteryTempF) + "℉");
                    } else {
                        // The negative Fahrenheit case tests the Celsius magnitude, so it prints
                        // only when that is 0 and shows dashes otherwise.
                        if (batteryTemp < 1) {
                            batteryTemperText.setText(String.format("-%2d", batteryTempF) + "℉");
                        } else {
                            batteryTemperText.setText("--" + "℉");
                        }
                    }
                }
            } else {
                if (temperatureFahrenheit == false) {//C
                    batteryTemperText.setText("--" + "℃");
                } else {//F
                    batteryTemperText.setText("--" + "℉");
                }
            }

            //ampHour.
            highByte = ((int) bt[79]) & 0xff;
            lowByte = ((int) bt[80]) & 0xff;
            highByte2 = ((int) bt[81]) & 0xff;
            lowByte2 = ((int) bt[82]) & 0xff;
            // Four bytes, most significant first, form one int; 0x00,0x00,0x30,0x39 gives 12345.
            ampHours = (highByte << 24) | (lowByte << 16) | (highByte2 << 8) | lowByte2;

            // Pads to three integer digits: 12345 formats as "12.345" (length 6) and becomes
            // "012.345Ah", 1234 becomes "001.234Ah"; a string of another length below 5 leaves the
            // text unchanged.
            if (String.format("%.3f", ampHours / 1000.0).length() > 6) {
                ampHourText.setText(String.format("%.3f", ampHours / 1000.0) + "Ah");
            } else if (String.format("%.3f", ampHours / 1000.0).length() == 6) {
                ampHourText.setText("0" + String.format("%.3f", ampHours / 1000.0) + "Ah");
            } else if (String.format("%.3f", ampHours / 1000.0).length() == 5) {
                ampHourText.setText("00" + String.format("%.3f", ampHours / 1000.0) + "Ah");

            }
            //mWh.
            highByte = ((int) bt[83]) & 0xff;
            lowByte = ((int) bt[84]) & 0xff;
            highByte2 = ((int) bt[85]) & 0xff;
            lowByte2 = ((int) bt[86]) & 0xff;
            mWhRaw = (highByte << 24) | (lowByte << 16) | (highByte2 << 8) | lowByte2;

            // Same three-digit padding as the ampere-hour text, applied to the energy counter in
            // thousandths.
            if (String.format("%.3f", mWhRaw / 1000.0).length() > 6) {
                mWhText.setText(String.format("%.3f", mWhRaw / 1000.0) + "Wh");
            } else if (String.format("%.3f", mWhRaw / 1000.0).length() == 6) {
                mWhText.setText("0" + String.format("%.3f", mWhRaw / 1000.0) + "Wh");
            } else if (String.format("%.3f", mWhRaw / 1000.0).length() == 5) {
                mWhText.setText("00" + String.format("%.3f", mWhRaw / 1000.0) + "Wh");

            }
            highByte = ((int) bt[99]) & 0x000000FF;
            lowByte = ((int) bt[100]) & 0x000000FF;
            // year and auxValue are stored but not shown here; reading bt[228] is why the
            // frame must exceed 228 bytes.
            year = highByte * 256 + lowByte;
            highByte = ((int) bt[227]) & 0x000000FF;
            lowByte = ((int) bt[228]) & 0x000000FF;
            auxValue = highByte * 256 + lowByte;
            //auxiliary information.
            highByte = ((int) bt[147]) & 0x000000FF;
            lowByte = ((int) bt[148]) & 0x000000FF;
            backlightLevel = highByte * 256 + lowByte;
            backlightText.setText("" + backlightLevel);

            //devID.
            deviceIdByte0 = ((int) bt[5]) & 0x000000FF;
            deviceIdByte1 = ((int) bt[6]) & 0x000000FF;
            deviceIdByte2 = ((int) bt[7]) & 0x000000FF;
            deviceIdByte3 = ((int) bt[8]) & 0x000000FF;
            deviceId = (deviceIdByte0 << 24) | (deviceIdByte1 << 16) | (deviceIdByte2 << 8) | deviceIdByte3;
            // Printed as a zero-padded decimal number, so an ID of 1234 appears as "00001234".
            deviceIdText.setText(String.format("%08d", deviceId));

            //Software version.
            highByte = ((int) bt[9]) & 0x000000FF;
            lowByte = ((int) bt[10]) & 0x000000FF;
            currentVersion = highByte * 256 + lowByte;
            firmwareText.setText(String.format("V%.2f", currentVersion / 100.0));

            // Runs the firmware check on the first full frame after checkUpdate is set, then
            // disables it.
            if (checkUpdate) {
                checkFirmwareUpdate();
                checkUpdate = false;
            }

            //system temperature.
            highByte = ((int) bt[11]) & 0x000000FF;
            lowByte = ((int) bt[12]) & 0x000000FF;
            systemTempSign = highByte * 256 + lowByte;
            //system temperature.
            highByte = ((int) bt[13]) & 0x000000FF;
            lowByte = ((int) bt[14]) & 0x000000FF;
            systemTemp = highByte * 256 + lowByte;
            //system temperature (C->F).
            highByte = ((int) bt[15]) & 0x000000FF;
            lowByte = ((int) bt[16]) & 0x000000FF;
            systemTempFSign = highByte * 256 + lowByte;
            //system temperature (C->F).
            highByte = ((int) bt[17]) & 0x000000FF;
            lowByte = ((int) bt[18]) & 0x000000FF;
            systemTempF = highByte * 256 + lowByte;
            // systemTempSign and systemTemp are the Celsius sign and magnitude, systemTempFSign and
            // systemTempF the Fahrenheit pair; at 80 or above the system temperature text is left
            // as it was.
            if (systemTemp < 80) {//<80℃.
                if (temperatureFahrenheit == false) {//C
                    if (systemTempSign == 0) {
                        systemTemperText.setText(String.format("%2d", systemTemp) + "℃");
                    } else {
                        // Unlike the battery reading, a negative system temperature prints its
                        // magnitude with a leading minus without any size limit.
                        systemTemperText.setText(String.format("-%2d", systemTemp) + "℃");
                    }
                } else {//F
                    if (systemTempFSign == 0) {
                        systemTemperText.setText(String.format("%2d", systemTempF) + "℉");
                    } else {
                        systemTemperText.setText(String.format("-%2d", systemTempF) + "℉");
                    }

                }
            }
        } else if (0x10 == (((int) bt[1]) & 0x000000FF)) {
            if (0x30 == (((int) bt[3]) & 0x000000FF)) {
                this.showToast(getString(R.string.Time_synchronization_succeeded));
            }
        } else if (bt.length > 10 && 0x08 == (((int) bt[2]) & 0x000000FF)) {
            // The array layout is inflated once and reused on later frames.
            if (arrayView == null) {
                arrayView = getLayoutInflater().inflate(R.layout.set_arry_view, null);
            }
            highByte = ((int) bt[3]) & 0x000000FF;
            lowByte = ((int) bt[4]) & 0x000000FF;
            arrayVoltageRaw = highByte * 256 + lowByte;
            if (String.format("%.2f", arrayVoltageRaw / 100.0).length() > 4) {
                arrayVoltageRead.setText(String.format("%.2f", arrayVoltageRaw / 100.0) + "V");
            } else {
                arrayVoltageRead.setText("0" + String.format("%.2f", arrayVoltageRaw / 100.0) + "V");
            }

            highByte = ((int) bt[5]) & 0x000000FF;
            lowByte = ((int) bt[6]) & 0x000000FF;
            arrayCurrentRaw = highByte * 256 + lowByte;
            // The two array current values use the same mode-dependent scaling as the main current
            // reading.
            if (arrayMode == 0) {
                arrayCurrentRead.setText(String.format("%.3f", (float) arrayCurrentRaw / 1000.0) + "A");
            } else if (arrayMode == 1) {
                if (String.format("%.2f", (float) arrayCurrentRaw / 100.0).length() > 4) {
                    arrayCurrentRead.setText(String.format("%.2f", (float) arrayCurrentRaw / 100.0) + "A");
                } else {
                    arrayCurrentRead.setText("0" + String.format("%.2f", (float) arrayCurrentRaw / 100.0) + "A");
                }
            }

            highByte = ((int) bt[7]) & 0x000000FF;
            lowByte = ((int) bt[8]) & 0x000000FF;
            arrayOutVoltageRaw = highByte * 256 + lowByte;
            if (String.format("%.2f", arrayOutVoltageRaw / 100.0).length() > 4) {
                arrayOutVoltageText.setText(String.format("%.2f", arrayOutVoltageRaw / 100.0) + "V");
            } else {
                arrayOutVoltageText.setText("0" + String.format("%.2f", arrayOutVoltageRaw / 100.0) + "V");
            }
            highByte = ((int) bt[9]) & 0x000000FF;
            lowByte = ((int) bt[10]) & 0x000000FF;
            arrayOutCurrentRaw = highByte * 256 + lowByte;
            if (arrayMode == 0) {
                arrayOcpRead.setText(String.format("%.3f", (float) arrayOutCurrentRaw / 1000.0) + "A");
            } else if (arrayMode == 1) {
                if (String.format("%.2f", (float) arrayOutCurrentRaw / 100.0).length() > 4) {
                    arrayOcpRead.setText(String.format("%.2f", (float) arrayOutCurrentRaw / 100.0) + "A");
                } else {
                    arrayOcpRead.setText("0" + String.format("%.2f", (float) arrayOutCurrentRaw / 100.0) + "A");
                }
            }

            Log.e("MainActivity", "arrayWriteStatus" + arrayWriteEnabled);
            // Each value copied into an input uses the same formatting as its read-only label but
            // without the unit suffix.
            if (arrayWriteEnabled) {
                if (String.format("%.2f", arrayVoltageRaw / 100.0).length() > 4) {
                    arrayVoltageInput.setText(String.format("%.2f", arrayVoltageRaw / 100.0));
                } else {
                    arrayVoltageInput.setText("0" + String.format("%.2f", arrayVoltageRaw / 100.0));
                }
                //Set the current write value of solar array
                if (arrayMode == 0) {
                    arrayCurrentInput.setText(String.format("%.3f", (float) arrayCurrentRaw / 1000.0));
                } else if (arrayMode == 1) {
                    if (String.format("%.2f", (float) arrayCurrentRaw / 100.0).length() > 4) {
                        arrayCurrentInput.setText(String.format("%.2f", (float) arrayCurrentRaw / 100.0));
                    } else {
                        arrayCurrentInput.setText("0" + String.format("%.2f", (float) arrayCurrentRaw / 100.0));
                    }
                }
                //Set the write voltage value of solar array
                if (String.format("%.2f", arrayOutVoltageRaw / 100.0).length() > 4) {
                    arrayOutVoltageInput.setText(String.format("%.2f", arrayOutVoltageRaw / 100.0));
                } else {
                    arrayOutVoltageInput.setText("0" + String.format("%.2f", arrayOutVoltageRaw / 100.0));
                }
                //Set the solar array to write the current value
                if (arrayMode == 0) {
                    arrayOcpWrite.setText(String.format("%.3f", (float) arrayOutCurrentRaw / 1000.0));
                } else if (arrayMode == 1) {
                    if (String.format("%.2f", (float) arrayOutCurrentRaw / 100.0).length() > 4) {
                        arrayOcpWrite.setText(String.format("%.2f", (float) arrayOutCurrentRaw / 100.0));
                    } else {
                        arrayOcpWrite.setText("0" + String.format("%.2f", (float) arrayOutCurrentRaw / 100.0));
                    }
                }
            }
        }
        // Final logging step shared by every branch that did not return early.
        addEntry(message);    //display frame msg.
    }

    /*
     * Checks a remote JSON file for newer device firmware, resets the voltage and current set controls
     * and their highlighted cells, handles the press-twice-to-exit back gesture, and exports recorded
     * history into an .xls sheet that it then opens in a viewer. The arrayMode field is state shared
     * across these paths: it picks which firmware JSON is fetched, which cell is reset, and which
     * layout the exporter writes. postMessage hands text to messageHandler, and a null message also
     * stops the pollRunnable loop on handler. The five 86400-slot history arrays are passed together
     * to XlsExporter.
     */

    public void checkFirmwareUpdate() {
        if (arrayMode == 0) {
            // The request runs asynchronously; onSuccess opens a dialog only when the fetched
            // version is higher, and network failures fall into an empty onFailure without any
            // message.
            QuietOkHttp.get("http://firmware.example/update/firmware/RD60062/RD60062.json")
                    .execute(new StringCallBack() {
                        @Override
                        protected void onSuccess(Call call, String s) {
                            JSONObject obj = JSONObject.parseObject(s);
                            // Versions are compared as hundredths, rounded
                            if ((int) Math.round(Double.valueOf(obj.getString("Version")) * 100) > currentVersion) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setTitle(R.string.FirmwareUpdate);
                                builder.setMessage(obj.getString("UpdateContent"));

                                builder.setNeutralButton(R.string.NotRemind, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        SharedPreferences mPreferences = getSharedPreferences("setting", Activity.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = mPreferences.edit();
                                        // Stores checkUpdate = false in the private "setting"
                                        // preferences; the NextReminder button only closes the
                                        // dialog and writes nothing.
                                        editor.putBoolean("checkUpdate", false).commit();
                                    }
                                });
                                builder.setNegativeButton(R.string.NextReminder, null);
                                builder.show();
                            }
                        }

                        @Override
                        public void onFailure(Call call, Exception e) {

                        }
                    });
        } else if (arrayMode == 1) {
            // Same flow as mode 0, but reads a different JSON file for the other device type.
            QuietOkHttp.get("http://firmware.example/update/firmware/RD60062/RD60121.json")
                    .execute(new StringCallBack() {
                        @Override
                        protected void onSuccess(Call call, String s) {
                            JSONObject obj = JSONObject.parseObject(s);
                            if ((int) Math.round(Double.valueOf(obj.getString("Version")) * 100) > currentVersion) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setTitle(R.string.FirmwareUpdate);
                                builder.setMessage(obj.getString("UpdateContent"));

                                builder.setNeutralButton(R.string.NotRemind, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        SharedPreferences mPreferences = getSharedPreferences("setting", Activity.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = mPreferences.edit();
                                        editor.putBoolean("checkUpdate", false).commit();
                                    }
                                });
                                builder.setNegativeButton(R.string.NextReminder, null);
                                builder.show();
                            }

                        }

                        @Override
                        public void onFailure(Call call, Exception e) {

                        }
                    });
        }
    }

    private void postMessage(String msg){
        Message message = new Message();
        // Receivers tell this message apart by what == 1 and read the text from the "msg" bundle
        // key.
        message.what = 1;
         Bundle bundle = new Bundle();
        bundle.putString("msg",msg);
        message.setData(bundle);
        messageHandler.sendMessage(message);
        // The message is sent first, even when msg is null, and only then is the pending poll
        // removed, so a null message both notifies the handler and ends polling.
        if(msg == null)
        {
            handler.removeCallbacks(pollRunnable);
        }
    }
    /**
     * Each byte becomes two uppercase hex digits plus a space, e.g. {0x0A, 0xFF} gives "0A FF "
     * with a trailing space, and an empty array gives "".
     */
    public  String bytesToHex(byte[] bytes){
        String result = "";
        for (int i=0; i < bytes.length; i++) {
            String hexString = String.format("%02X", bytes[i]);
            result = result + hexString + " ";
        }
        return result;
    }

    /**
     * Java string concatenation turns any null argument into the text "null".
     */
    public String concatStrings(String str1, String str2, String str3, String str4, String str5, String str6) {
        return str1 + str2 + str3 + str4 + str5 + str6;
    }

    private void resetHeaderColors() {
        cell1.setBackgroundColor(this.getResources().getColor(R.color.Setcolor));
        cell2.setBackgroundColor(this.getResources().getColor(R.color.Setcolor));
        cell3.setBackgroundColor(this.getResources().getColor(R.color.Setcolor));
        cell4.setBackgroundColor(this.getResources().getColor(R.color.Setcolor));
    }

    /**
     * Leaves both set modes off: it clears the flags, shows the off drawables, sets outputState to
     * 0, and returns every set cell to Setcolor.
     */
    public void V_I_SetOff() {
        this.currentEditing = false;
        this.voltageEditing = false;
        voltageSetButton.setBackgroundResource(R.drawable.set_v_off);
        currentSetButton.setBackgroundResource(R.drawable.set_i_off);
        this.outputState = 0;

        resetHeaderColors();
        resetTabColors();
    }

    /**
     * Does the same as the no-argument version; the View parameter lets it serve as a click
     * handler and is not read.
     */
    public void V_I_SetOff(View view) {
        this.currentEditing = false;
        this.voltageEditing = false;
        voltageSetButton.setBackgroundResource(R.drawable.set_v_off);
        currentSetButton.setBackgroundResource(R.drawable.set_i_off);
        this.outputState = 0;

        resetHeaderColors();
        resetTabColors();
    }

    private void resetTabColors() {
        cell5.setBackgroundColor(this.getResources().getColor(R.color.Setcolor));
        // Only one of cell6 or cell9 belongs to the active mode, so only that one is reset.
        if (arrayMode == 0) {
            cell6.setBackgroundColor(this.getResources().getColor(R.color.Setcolor));
        } else if (arrayMode == 1) {
            cell9.setBackgroundColor(this.getResources().getColor(R.color.Setcolor));
        }
        cell7.setBackgroundColor(this.getResources().getColor(R.color.Setcolor));
        cell8.setBackgroundColor(this.getResources().getColor(R.color.Setcolor));
    }

    private void handleBackPress() {
        // backPressed is static, so its state outlives this activity instance, and the Timer
        // clears it on a background thread.
        if (!backPressed) {
            backPressed = true;
            Toast.makeText(this, getString(R.string.Press_again_to_exit), Toast.LENGTH_SHORT).show();
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    backPressed = false;
                }
            }, 2000);
        } else {
            finish();
            // After finish(), System.exit(0) ends the whole process rather than only this screen.
            System.exit(0);
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }

    public void Btn_createExcel(View btn){
        try {
            // The file name comes from the text in modelText; any failure while creating or
            // writing the sheet only shows the storage-permissions toast and opens nothing.
            XlsExporter excel = new XlsExporter("/mnt/sdcard/"+modelText.getText()+".xls");
            excel.create();
            excel.write(voltageData,currentData,inputVoltageData,timeData,dateHistory,arrayMode,sampleIndex);
            excel.close();
        }
        catch (Exception e){
            Toast.makeText(this, getString(R.string.storage_permissions), Toast.LENGTH_SHORT).show();
            return;
        }

        File file=new File("/mnt/sdcard/"+modelText.getText()+".xls");
        if (file.exists()) {
            Intent intent1 = new Intent();
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uriForFile;
            // From API 24 on, the file is shared through the app's FileProvider authority as a
            // content URI; older versions use a plain file URI.
            if (Build.VERSION.SDK_INT >= 24) {
                uriForFile = FileProvider.getUriForFile(this, "com.evnotro.socketassistant.fileprovider", file);
            } else {
                uriForFile = Uri.fromFile(file);
            }

            intent1.setDataAndType(uriForFile, "application/vnd.ms-excel");
            try {
                intent1.setAction(Intent.ACTION_VIEW);
                intent1.addCategory(Intent.CATEGORY_DEFAULT);
                intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // A chooser with no title lets the user pick an app for the Excel MIME type; if no
                // app can open it, the exception is only printed.
                startActivity(Intent.createChooser(intent1, (CharSequence) null));
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
            }
        } else {
            Toast.makeText(this, modelText.getText() + ".xls Generated unsuccessfully", Toast.LENGTH_SHORT).show();
        }


    }

}
