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

public class MainActivity extends BaseActivity {
    /**
     * Being static, this flag belongs to the class rather than to one screen instance, so its
     * value outlives a recreated activity within the same process. It starts false.
     */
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
    private TextView inputVoltageText;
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
     */
    ColorfulRingProgressView voltageRing;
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
    private int outputState;
    private int inputState;
    private ImageView knobIcon;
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
    ColorfulRingProgressView powerRing;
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
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private String hostAddress;
    private int port;
    private int receiveCount;
    private int sendCount;
    private int errorCount;
    private int frameCount;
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
     */
    private String deviceAddress = "01";
    private int currentIndex = 0;
    private int selectedIndex = 0;
    private boolean autoScroll = true;
    private boolean showChart = true;
    /**
     * Starts false, so the log begins in non-hex mode. autoScroll and showChart start true.
     */
    private boolean showHex = false;
    private boolean isPaused = false;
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
    Menu optionsMenu = null;
    MenuItem connectMenuItem = null;
    /**
     * Lists a single runtime permission, writing to external storage.
     */
    private String[] requiredPermissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * The field is final and has no initializer, so Java requires every constructor of the class
     * to assign it exactly once.
     */
    private final String preferencesName;
    private Handler uiHandler;
    private NetworkChangeListener networkChangeListener;
    private Toolbar.OnMenuItemClickListener menuItemClickListener;
    /**
     * The timer handler and runnable are package-private. The runnable is meant to be posted to
     * the handler for work that repeats on a timer.
     */
    Handler timerHandler;
    Runnable timerRunnable;
}
