/*
 * Runs the main screen: on creation it sets up the toolbar and drawer, checks Wi-Fi and network
 * state, starts a SocketConnection on port 8080 whose messages go to postMessage, and loads the
 * device address and temperature unit from the "setting" preferences. A ten-state knob edits two
 * four-digit set values, one decimal digit per TextView. Each change of knob state first updates a
 * shared set of direction, wrap and carry flags. The knob callback then uses those flags to
 * overwrite, step, carry into or borrow from the digits of whichever group is enabled, with each
 * group limited by its own upper bound. The first group is held in cell1 to cell4 and saved to
 * currentSetCopy; the second is held in cell5 to cell8, or cell5, cell9, cell7 and cell8 when
 * arrayMode is 1, and saved to dialSetCopy.
 */
package com.evnotro.socketassistant;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.evnotro.socketassistant.log.ChatMessage;
import com.evnotro.socketassistant.log.ChatAdapter;
import com.evnotro.socketassistant.connection.MessageListener;
import com.evnotro.socketassistant.connection.SocketConnection;
import com.evnotro.socketassistant.esptouch.EsptouchActivity;
import com.evnotro.socketassistant.internet.NetworkChangeListener;
import com.evnotro.socketassistant.internet.NetworkMonitor;
import com.evnotro.socketassistant.util.ActivityInitializer;
import com.evnotro.socketassistant.util.DeviceInfo;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import it.beppi.knoblibrary.Knob;
import java.util.ArrayList;
import java.util.List;

/**
 * Main activity; all knob state lives in fields rather than locals, because the anonymous knob
 * callback created in onCreate runs once per knob event and must see what earlier calls left
 * behind.
 */
public class MainActivity extends BaseActivity {

    /**
     * List handed to the ChatAdapter in onCreate; the adapter is built over this same list object,
     * so entries added here are what it has to show.
     */
    private List<ChatMessage> entries = new ArrayList<ChatMessage>();

    /**
     * Built in onCreate from entries.
     */
    private ChatAdapter adapter;

    /**
     * Starts at 0 and is set to 1 in onCreate, after the title is set.
     */
    private int selectedIndex = 0;

    private int frameCount = 0;

    /**
     * Rotary control configured in onCreate with ten states, 0 to 9, one per decimal digit; its
     * state callback is the only place where the digit views are edited.
     */
    private Knob knob;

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
    private int dialAngle;

    // 第一组拨码的上限值
    private int dialSpeed;

    /**
     * Rebuilt after each knob callback while currentSetOn is true by joining the texts of cell1 to
     * cell4 and parsing the result, so "0", "3", "5", "0" gives 350 and "6", "0", "0", "0" gives
     * 6000.
     */
    private int currentSetCopy;//第一组拨码设定值

    /**
     * Built the same way from the four second-group digit views; arrayMode decides whether cell6
     * or cell9 supplies the hundreds digit.
     */
    private int dialSetCopy;//第二组拨码设定值

    /**
     * Picks the second-group digit the knob edits: 1 thousands, 2 hundreds, 3 tens, 4 units. The
     * starting value 5 matches no case of the switch, so no digit changes until it is set to 1 to
     * 4.
     */
    private int currentSetLevel = 5;//第二组拨码当前位

    /**
     * Same digit selector for the first group, read by the switch over cell1 to cell4; its
     * starting value 5 also edits nothing.
     */
    private int knobGroup1Mode = 5;//第一组拨码当前位

    /**
     * Thousands digit of the first set value; case 1 keeps it between 0 and 6, and the carries
     * from lower digits cap it at dialSpeed / 1000.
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
     * Holds the knob state from before the latest change; it is copied from lastKnobState at the
     * end of each change, so errorCount - lastKnobState is always old state minus new state.
     */
    private int errorCount;//上一次的旋钮状态

    /**
     * Set to 1 when the state jumps from 9 to 0 (difference 9) and to 2 when it jumps from 0 to 9
     * (difference -9). The digit code uses it once to carry or borrow, then sets it back to 0.
     */
    private int retryCount;//旋钮越界标记：1 正向越界，2 反向越界

    /**
     * Set to 1 when old minus new is positive or exactly -9, and to 2 when it is negative
     * otherwise. The branches that step a capped digit by one set it back to 0 so that one knob
     * move gives one step.
     */
    private int errorState = 0;//旋钮转向标记

    /**
     * Set to 1 when a decreasing step would take the value below zero; while it is 1 the edited
     * digit is forced to 0. Only a plain increasing step, which also sets the direction flag to 2,
     * clears it.
     */
    private int carryFlag = 0;//进位标记

    // 从机器地址
    private String deviceAddress = "01";
    /**
     * Device address as decimal text, either the stored preference or the default "01"; the hex
     * form kept in deviceAddress is derived from it.
     */
    private String hostName;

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
     * Layout switch for the second group: 0 keeps its hundreds digit in cell6, 1 keeps it in
     * cell9. The knob callback branches on it.
     */
    private int arrayMode = 0;

    /**
     * When true, the knob edits the first group (cell1 to cell4) and currentSetCopy is rebuilt.
     */
    private boolean currentSetOn = false;

    /**
     * When true, the knob edits the second group at the digit chosen by currentSetLevel.
     */
    private boolean currentSetMode = false;

    /**
     * Read from the "checkUpdate" key of the "setting" preferences; defaults to true when the key
     * is absent.
     */
    private boolean checkUpdate = true;

    /**
     * Read from the "temperatureFlag" preference; false, the default, selects Celsius and true
     * selects Fahrenheit.
     */
    private boolean temperatureFahrenheit = false;

    /**
     * Drawer that is closed after any navigation item is handled.
     */
    private DrawerLayout drawerLayout;

    /**
     * Side menu whose header shows the local IP and whose items open the language, about, address
     * and Esptouch actions.
     */
    private NavigationView navigationView;

    /**
     * Taken from NetworkMonitor during onCreate; the Esptouch drawer entry opens its screen only
     * while this is true.
     */
    private boolean networkOk = false;//网络连接标记

    /**
     * Label in the drawer header that shows this device's local IP address.
     */
    private TextView localIpView;

    /**
     * Notice that is shown when NetworkMonitor reports no connection at start-up and removed from
     * the layout otherwise.
     */
    private TextView interStatusView;//网络未连接提示

    /**
     * Created anew each time the address dialog opens; the confirm handler reads the typed text
     * from it.
     */
    EditText addressInput;//输入机器地址窗口

    /**
     * Ring gauges for voltage, current, power and energy.
     */
    ColorfulRingProgressView voltageRing, currentRing, powerRing, energyRing;//仪表盘

    /**
     * Created and started in onCreate on port 8080; its listener passes each message string to
     * postMessage.
     */
    private SocketConnection connection;

    /**
     * Permission list; only its first entry is checked in onCreate, and only on API 23 and above.
     */
    private String[] requiredPermissions = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
    };

    /**
     * Added to NetworkMonitor's listeners in onCreate so it hears about changes in network state.
     */
    private NetworkChangeListener networkListener;

    /**
     * Handed to the toolbar as its menu-item click listener in onCreate.
     */
    private Toolbar.OnMenuItemClickListener menuClickListener;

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
      // release() is called.
      PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
      PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "My Tag");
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
      if (isWifiEnabled2()) {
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
          isWifiEnabled2();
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

        // 设定值调节旋钮
        knob = (Knob) findViewById(R.id.knob1);
        knob.setBorderColor(Color.parseColor("#282b33"));
        // Ten states give knob positions 0 to 9. Turning past 9 lands on 0 and the other way lands
        // on 9, and these are the jumps the wrap test below looks for.
        knob.setNumberOfStates(10);
        // On every state report the callback first updates the shared direction and wrap flags,
        // then edits the first group if currentSetOn is true, then the second group if
        // currentSetMode is true, in the layout chosen by arrayMode.
        knob.setOnStateChanged(new Knob.OnStateChanged() {

            @Override
            public void onState(int state) {

                // Flags are recomputed only on a real change; a repeated state goes straight to
                // the digit code with the flags it already has.
                if (state != lastKnobState) {

                    // After this assignment errorCount still holds the old state, so errorCount -
                    // lastKnobState is old minus new. A one-step turn gives 1 or -1, 9 to 0 gives
                    // 9, and 0 to 9 gives -9, so only a jump across the 9/0 boundary is larger
                    // than 8 in size.
                    lastKnobState = state;

                    // 判断拇指进位状态
                    if (errorCount - lastKnobState > 8) {
                        // 正向步进累加时，记录进位状态
                        retryCount = 1;
                    }

                    // Old 0, new 9: the difference is -9, which marks a backward wrap.
                    if (errorCount - lastKnobState < -8) {
                        retryCount = 2;
                    }

                    // 判断拇指转向
                    if (errorCount - lastKnobState > 0 || errorCount - lastKnobState == -9) {
                        // 正向时，记录转向状态
                        errorState = 1;
                    }

                    // A plain increase such as 3 to 4 (difference -1) sets direction 2 and clears
                    // carryFlag. The -9 wrap is left out here because the test just above already
                    // gives it direction 1, as it does for a decrease such as 4 to 3 and for 9 to
                    // 0.
                    if (errorCount - lastKnobState < 0 && errorCount - lastKnobState != -9) {
                        carryFlag = 0;
                        // 反向时，记录转向状态
                        errorState = 2;
                    }

                    // Keep this state as the old state for the next comparison.
                    errorCount = lastKnobState;
                }

                // First group: knobGroup1Mode picks the digit in cell1 to cell4, and dialSpeed
                // supplies the limits. Its thousands, hundreds, tens and units digits are
                // dialSpeed / 1000, dialSpeed % 1000 / 100, dialSpeed % 100 / 10 and dialSpeed %
                // 10.
                if (currentSetOn) {

                    switch (knobGroup1Mode) {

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
                            if (errorState == 1 && Integer.parseInt(cell1.getText().toString()) < 1) {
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

                        // Hundreds digit. While thousands is below dialSpeed / 1000, hundreds
                        // simply copies the knob state. Once thousands has reached that cap, each
                        // knob move instead steps hundreds by one, so it can stop at the cap's
                        // hundreds digit. For a limit of 3500, thousands 2 lets hundreds follow
                        // the knob, and thousands 3 switches to single steps that end at 5.
                        case 2:

                            if (Integer.parseInt(cell1.getText().toString()) < dialSpeed / 1000) {

                                cell2.setText(String.valueOf(lastKnobState));
                                System.out.println("mVoltageView_2 设置");

                                // Decreasing with thousands and hundreds both at 0 sets carryFlag,
                                // so the hundreds digit then stays at 0.
                                if (errorState == 1 && Integer.parseInt(cell1.getText().toString()) < 1 && Integer.parseInt(cell2.getText().toString()) < 1) {
                                    carryFlag = 1;
                                    System.out.println("表示进位");
                                }

                                if (carryFlag == 1) {
                                    cell2.setText("0");
                                }

                                // Forward wrap (9 to 0): carry one into thousands, never above
                                // dialSpeed / 1000. With a limit of 3500, thousands 2 becomes 3
                                // and thousands 3 stays 3.
                                if (retryCount == 1){

                                    if (Integer.parseInt(cell1.getText().toString()) < dialSpeed / 1000){
                                        cell1.setText(String.valueOf(Integer.parseInt(cell1.getText().toString()) + 1));
                                    }else {
                                        cell1.setText(String.valueOf(dialSpeed / 1000));
                                    }

                                    retryCount = 0;
                                }

                            } else {

                                // Increasing step at the cap: hundreds rises by one while it is
                                // below the cap's hundreds digit. Once it equals that digit, the
                                // next step also copies the cap's tens and units, so the value
                                // becomes exactly dialSpeed. For 3500, 3420 steps to 3520 and then
                                // to 3500.
                                if (errorState == 2) {

                                    if (Integer.parseInt(cell2.getText().toString()) < dialSpeed % 1000 / 100) {

                                        cell2.setText(String.valueOf(Integer.parseInt(cell2.getText().toString()) + 1));

                                    } else {

                                        cell2.setText(String.valueOf(dialSpeed % 1000 / 100));
                                        cell3.setText(String.valueOf(dialSpeed % 100 / 10));
                                        cell4.setText(String.valueOf(dialSpeed % 10));
                                    }

                                    // Cleared so that a later call with the same knob state, where
                                    // the flags are not recomputed, does not step again.
                                    errorState = 0;

                                } else if (errorState == 1) {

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
                                    errorState = 0;

                                }

                            }

                            // Backward wrap (0 to 9), checked after either branch above: borrow
                            // one from thousands, or zero all four digits when thousands is
                            // already 0. The flag is then cleared.
                            if (retryCount == 2) {

                                if (Integer.parseInt(cell1.getText().toString()) < 1) {

                                    cell1.setText("0");
                                    cell2.setText("0");
                                    cell3.setText("0");
                                    cell4.setText("0");
                                } else {
                                    cell1.setText(String.valueOf(Integer.parseInt(cell1.getText().toString()) - 1));
                                }
                                retryCount = 0;

                            }
                            break;

                        // Tens digit, in three tiers chosen by how far the higher digits are from
                        // their caps: thousands below cap, thousands at cap with hundreds below
                        // cap, or both at their caps.
                        case 3:

                            // Tier 1, thousands below its cap: tens copies the knob state. A
                            // forward wrap raises hundreds, and when hundreds is already 9 it
                            // rolls to 0 and thousands is raised instead, never above dialSpeed /
                            // 1000.
                            if (Integer.parseInt(cell1.getText().toString()) < dialSpeed / 1000){

                                cell3.setText(String.valueOf(state));

                                // A decreasing step with thousands, hundreds and tens all at 0
                                // sets carryFlag, which then holds tens at 0.
                                if (errorState == 1 && Integer.parseInt(cell1.getText().toString()) < 1 && Integer.parseInt(cell2.getText().toString()) < 1 && Integer.parseInt(cell3.getText().toString()) < 1) {
                                    carryFlag = 1;
                                }

                                if (carryFlag == 1) {
                                    cell3.setText("0");
                                }

                                if (retryCount == 1) {

                                    if (Integer.parseInt(cell2.getText().toString()) + 1 > 9) {

                                        cell2.setText("0");
                                        if (Integer.parseInt(cell1.getText().toString()) < dialSpeed / 1000){
                                            cell1.setText(String.valueOf(Integer.parseInt(cell1.getText().toString()) + 1));
                                        }else {
                                            cell1.setText(String.valueOf(dialSpeed / 1000));
                                        }

                                    } else {

                                        cell2.setText(String.valueOf(Integer.parseInt(cell2.getText().toString()) + 1));
                                    }

                                    retryCount = 0;

                                }

                            }else {

                                // Tier 2, thousands at its cap but hundreds below the cap's
                                // hundreds digit: tens still copies the knob state.
                                if (Integer.parseInt(cell2.getText().toString()) < dialSpeed % 1000 / 100){

                                    cell3.setText(String.valueOf(state));

                                    if (errorState == 1 && Integer.parseInt(cell1.getText().toString()) < 1 && Integer.parseInt(cell2.getText().toString()) < 1 && Integer.parseInt(cell7.getText().toString()) < 1) {
                                        carryFlag = 1;
                                    }

                                    if (carryFlag == 1) {
                                        cell3.setText("0");
                                    }

                                    // Forward wrap in tier 2 carries one into the hundreds digit.
                                    if (retryCount == 1) {

                                        if (Integer.parseInt(cell2.getText().toString()) > dialSpeed % 1000 / 100) {

                                            cell2.setText("0");
                                        } else {
                                            cell2.setText(String.valueOf(Integer.parseInt(cell2.getText().toString()) + 1));
                                        }

                                        retryCount = 0;

                                    }

                                } else {
                                    // Tier 3, thousands and hundreds both at their caps: each
                                    // increasing step raises tens by one up to dialSpeed % 100 /
                                    // 10, and at that digit pins tens and units to the cap's
                                    // digits. Each decreasing step lowers tens by one, stopping at
                                    // 0.
                                    if (errorState == 2){

                                        if (Integer.parseInt(cell3.getText().toString()) < dialSpeed % 100 / 10){

                                            cell3.setText(String.valueOf(Integer.parseInt(cell3.getText().toString()) + 1));

                                        }else {
                                            cell3.setText(String.valueOf(dialSpeed % 100 / 10));
                                            cell4.setText(String.valueOf(dialSpeed % 10));
                                        }

                                        errorState = 0;

                                    }else if (errorState == 1){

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
                                        errorState = 0;

                                    }

                                }
                            }

                            // Backward wrap: lower hundreds by one and set tens to 9. When
                            // hundreds is 0 the borrow moves to thousands, which drops by one
                            // while hundreds becomes 9, and with thousands also 0 the value
                            // becomes 0000. Example with thousands below the cap: 2 2 0 5 with the
                            // knob going from 0 to 9 ends as 2 1 9 5.
                            if (retryCount == 2) {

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

                                retryCount = 0;

                            }
                            break;

                        // Units digit, in four tiers: units copies the knob state while thousands,
                        // hundreds or tens is still below its cap's digit. When all three are at
                        // their caps, units is stepped by one instead.
                        case 4:

                            // Tier 1, thousands below cap: units follows the knob, and a forward
                            // wrap raises tens by one, passing a carry on when tens is already 9.
                            if (Integer.parseInt(cell1.getText().toString()) < dialSpeed / 1000) {

                                cell4.setText(String.valueOf(state));

                                if (errorState == 1 && Integer.parseInt(cell1.getText().toString()) < 1 && Integer.parseInt(cell2.getText().toString()) < 1 && Integer.parseInt(cell3.getText().toString()) < 1 && Integer.parseInt(cell4.getText().toString()) < 1) {
                                    carryFlag = 1;
                                }

                                if (carryFlag == 1) {
                                    cell4.setText("0");
                                }

                                if (retryCount == 1) {

                                    // Tens at 9 rolls to 0 and hundreds is raised; the test that
                                    // follows reads the raised hundreds digit to decide whether
                                    // hundreds rolls to 0 and thousands is raised too, never above
                                    // dialSpeed / 1000.
                                    if (Integer.parseInt(cell3.getText().toString()) + 1 > 9) {

                                        cell3.setText("0");
                                        cell2.setText(String.valueOf(Integer.parseInt(cell2.getText().toString()) + 1));

                                        if (Integer.parseInt(cell2.getText().toString()) + 1 > 9) {

                                            cell2.setText("0");

                                            if (Integer.parseInt(cell1.getText().toString()) < dialSpeed / 1000){
                                                cell1.setText(String.valueOf(Integer.parseInt(cell1.getText().toString()) + 1));
                                            }else {
                                                cell1.setText(String.valueOf(dialSpeed / 1000));
                                            }

                                        }

                                    } else {

                                        cell3.setText(String.valueOf(Integer.parseInt(cell3.getText().toString()) + 1));
                                    }

                                    retryCount = 0;

                                }

                            } else {

                                // Tier 2, thousands at its cap and hundreds below the cap's
                                // hundreds digit: units still follows the knob.
                                if (Integer.parseInt(cell2.getText().toString()) < dialSpeed % 1000 / 100) {

                                    cell4.setText(String.valueOf(state));

                                    if (errorState == 1 && Integer.parseInt(cell1.getText().toString()) < 1 && Integer.parseInt(cell2.getText().toString()) < 1 && Integer.parseInt(cell7.getText().toString()) < 1 && Integer.parseInt(cell4.getText().toString()) < 1) {
                                        carryFlag = 1;
                                    }

                                    if (carryFlag == 1) {
                                        cell4.setText("0");
                                    }

                                    // Forward wrap in tier 2 raises tens, carrying into hundreds
                                    // and then thousands by the same chain as tier 1.
                                    if (retryCount == 1) {

                                        if (Integer.parseInt(cell2.getText().toString()) > dialSpeed % 1000 / 100) {

                                            cell3.setText("0");

                                        } else if (Integer.parseInt(cell3.getText().toString()) + 1 > 9) {

                                            cell3.setText("0");
                                            cell2.setText(String.valueOf(Integer.parseInt(cell2.getText().toString()) + 1));

                                            if (Integer.parseInt(cell2.getText().toString()) + 1 > 9) {

                                                if (Integer.parseInt(cell1.getText().toString()) < dialSpeed / 1000){
                                                    cell1.setText(String.valueOf(Integer.parseInt(cell1.getText().toString()) + 1));
                                                }else {
                                                    cell1.setText(String.valueOf(dialSpeed / 1000));
                                                }

                                            }

                                        } else {

                                            cell3.setText(String.valueOf(Integer.parseInt(cell3.getText().toString()) + 1));
                                        }

                                        retryCount = 0;

                                    }

                                } else {

                                    // Tier 3, thousands and hundreds at their caps and tens below
                                    // the cap's tens digit: units still follows the knob, and
                                    // forward wraps carry as in the tiers above.
                                    if (Integer.parseInt(cell3.getText().toString()) < dialSpeed % 100 / 10) {

                                        cell4.setText(String.valueOf(state));

                                        if (errorState == 1 && Integer.parseInt(cell1.getText().toString()) < 1 && Integer.parseInt(cell2.getText().toString()) < 1 && Integer.parseInt(cell7.getText().toString()) < 1 && Integer.parseInt(cell4.getText().toString()) < 1) {
                                            carryFlag = 1;
                                        }

                                        if (carryFlag == 1) {
                                            cell4.setText("0");
                                        }

                                        if (retryCount == 1) {

                                            if (Integer.parseInt(cell2.getText().toString()) > dialSpeed % 1000 / 100) {

                                                cell3.setText("0");

                                            } else if (Integer.parseInt(cell3.getText().toString()) + 1 > 9) {

                                                cell3.setText("0");
                                                cell2.setText(String.valueOf(Integer.parseInt(cell2.getText().toString()) + 1));

                                                if (Integer.parseInt(cell2.getText().toString()) + 1 > 9) {

                                                    if (Integer.parseInt(cell1.getText().toString()) < dialSpeed / 1000) {
                                                        cell1.setText(String.valueOf(Integer.parseInt(cell1.getText().toString()) + 1));
                                                    } else {
                                                        cell1.setText(String.valueOf(dialSpeed / 1000));
                                                    }

                                                }

                                            } else {

                                                cell3.setText(String.valueOf(Integer.parseInt(cell3.getText().toString()) + 1));
                                            }

                                            retryCount = 0;

                                        }

                                    } else {

                                        // Tier 4, every higher digit at its cap: units steps by
                                        // one between 0 and dialSpeed % 10. For a limit of 3456,
                                        // 3453 steps up to 3456 and stays there, and the direction
                                        // flag is cleared after each step.
                                        if (errorState == 2) {

                                            if (Integer.parseInt(cell4.getText().toString()) < dialSpeed % 10) {

                                                cell4.setText(String.valueOf(Integer.parseInt(cell4.getText().toString()) + 1));

                                            } else {

                                                cell4.setText(String.valueOf(dialSpeed % 10));
                                            }

                                            errorState = 0;

                                        } else if (errorState == 1) {

                                            if (Integer.parseInt(cell4.getText().toString()) > 0) {

                                                cell4.setText(String.valueOf(Integer.parseInt(cell4.getText().toString()) - 1));

                                            } else {
                                                cell4.setText("0");
                                                if (Integer.parseInt(cell1.getText().toString()) <= 0 || Integer.parseInt(cell2.getText().toString()) <= 0 || Integer.parseInt(cell3.getText().toString()) <= 0) {
                                                    cell4.setText("0");
                                                }
                                            }
                                            errorState = 0;

                                        }

                                    }

                                }

                            }

                            // Backward wrap: borrow from tens; when tens is 0 borrow from
                            // hundreds, then from thousands, filling each emptied digit with 9.
                            // Example: 3 0 0 x becomes 2 9 9 x. With thousands, hundreds and tens
                            // all 0 those three are set to 0.
                            if (retryCount == 2) {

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

                                retryCount = 0;

                            }

                            break;

                    }

                    // 转换旋钮设定值为整数
                    currentSetCopy = Integer.parseInt(cell1.getText().toString() + cell2.getText() + cell3.getText() + cell4.getText());

                }

                // Second group: the same style of digit editing as the first group, with dialAngle
                // as the upper limit. arrayMode 0 uses cell6 for hundreds, and arrayMode 1 uses
                // cell9.
                if (arrayMode == 0) {

                    if (currentSetMode) {
                        switch (currentSetLevel) {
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

                                if (errorState == 1 && Integer.parseInt(cell5.getText().toString()) < 1) {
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
                            // dialAngle / 1000. At that cap each move steps it by one. At the
                            // cap's hundreds digit, tens and units are zeroed, so for a limit of
                            // 3600, 3520 steps to 3620 and then to 3600.
                            case 2:

                                if (Integer.parseInt(cell5.getText().toString()) < dialAngle / 1000){

                                    cell6.setText(String.valueOf(state));

                                    if (errorState == 1 && Integer.parseInt(cell5.getText().toString()) < 1 && Integer.parseInt(cell6.getText().toString()) < 1) {
                                        carryFlag = 1;
                                    }

                                    if (carryFlag == 1) {
                                        cell6.setText("0");
                                    }

                                    // Forward wrap carries one into thousands, never above
                                    // dialAngle / 1000.
                                    if (retryCount == 1){

                                        if (Integer.parseInt(cell5.getText().toString()) < dialAngle / 1000){
                                            cell5.setText(String.valueOf(Integer.parseInt(cell5.getText().toString()) + 1));
                                        }else {
                                            cell5.setText(String.valueOf(dialAngle / 1000));
                                        }
                                        retryCount = 0;
                                    }

                                }else {

                                    if (errorState == 2) {

                                        if (Integer.parseInt(cell6.getText().toString()) < dialAngle % 1000 / 100) {

                                            cell6.setText(String.valueOf(Integer.parseInt(cell6.getText().toString()) + 1));

                                        } else {

                                            cell6.setText(String.valueOf(dialAngle % 1000 / 100));
                                            cell7.setText("0");
                                            cell8.setText("0");
                                        }

                                        errorState = 0;

                                    } else if (errorState == 1) {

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
                                        errorState = 0;

                                    }

                                }

                                // Backward wrap: borrow one from thousands, or zero the whole
                                // group if thousands is already 0.
                                if (retryCount == 2) {

                                    if (Integer.parseInt(cell5.getText().toString()) < 1) {

                                        cell5.setText("0");
                                        cell6.setText("0");
                                        cell7.setText("0");
                                        cell8.setText("0");
                                    } else {
                                        cell5.setText(String.valueOf(Integer.parseInt(cell5.getText().toString()) - 1));
                                    }
                                    retryCount = 0;

                                }

                                break;

                            // Tens digit. It copies the knob state while thousands is below its
                            // cap, or while thousands is at its cap and hundreds is below the
                            // cap's hundreds digit. Once both are at their caps, tens and units
                            // are held at 0.
                            case 3:

                                if (Integer.parseInt(cell5.getText().toString()) < dialAngle / 1000){
                                    cell7.setText(String.valueOf(state));

                                    if (errorState == 1 && Integer.parseInt(cell5.getText().toString()) < 1 && Integer.parseInt(cell6.getText().toString()) < 1 && Integer.parseInt(cell7.getText().toString()) < 1) {
                                        carryFlag = 1;
                                    }

                                    if (carryFlag == 1) {
                                        cell7.setText("0");
                                    }

                                    // Forward wrap: raise hundreds, or roll it from 9 to 0 and
                                    // raise thousands up to dialAngle / 1000.
                                    if (retryCount == 1) {

                                        if (Integer.parseInt(cell6.getText().toString()) + 1 > 9) {

                                            cell6.setText("0");

                                            if (Integer.parseInt(cell5.getText().toString()) < dialAngle / 1000){
                                                cell5.setText(String.valueOf(Integer.parseInt(cell5.getText().toString()) + 1));
                                            }else {
                                                cell5.setText(String.valueOf(dialAngle / 1000));
                                            }

                                        } else {

                                            cell6.setText(String.valueOf(Integer.parseInt(cell6.getText().toString()) + 1));
                                        }

                                        retryCount = 0;

                                    }

                                }else {

                                    if (Integer.parseInt(cell6.getText().toString()) < dialAngle % 1000 / 100){

                                        cell7.setText(String.valueOf(state));

                                        if (errorState == 1 && Integer.parseInt(cell5.getText().toString()) < 1 && Integer.parseInt(cell6.getText().toString()) < 1 && Integer.parseInt(cell7.getText().toString()) < 1) {
                                            carryFlag = 1;
                                        }

                                        if (carryFlag == 1) {
                                            cell7.setText("0");
                                        }

                                        if (retryCount == 1) {

                                            if (Integer.parseInt(cell6.getText().toString()) > dialAngle % 1000 / 100) {

                                                cell6.setText("0");

                                            } else {
                                                cell6.setText(String.valueOf(Integer.parseInt(cell6.getText().toString()) + 1));
                                            }

                                            retryCount = 0;

                                        }

                                    }else {
                                        cell7.setText("0");
                                        cell8.setText("0");
                                    }

                                }

                                // Backward wrap: lower hundreds and set tens to 9. When hundreds
                                // is 0, lower thousands and set hundreds to 9. When both are 0,
                                // zero all four digits.
                                if (retryCount == 2) {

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

                                    retryCount = 0;

                                }

                                break;

                            // Units digit. It copies the knob state while thousands is below its
                            // cap, or while thousands is at its cap and hundreds is below the
                            // cap's hundreds digit. Once both are at their caps, tens and units
                            // are held at 0.
                            case 4:

                                if (Integer.parseInt(cell5.getText().toString()) < dialAngle / 1000) {

                                    cell8.setText(String.valueOf(state));

                                    if (errorState == 1 && Integer.parseInt(cell5.getText().toString()) < 1 && Integer.parseInt(cell6.getText().toString()) < 1 && Integer.parseInt(cell7.getText().toString()) < 1 && Integer.parseInt(cell8.getText().toString()) < 1) {
                                        carryFlag = 1;
                                    }

                                    if (carryFlag == 1) {
                                        cell8.setText("0");
                                    }

                                    // Forward wrap: raise tens, roll tens from 9 to 0 and raise
                                    // hundreds, and let the hundreds test that follows carry on
                                    // into thousands, which this branch keeps at no more than 6.
                                    if (retryCount == 1) {

                                        if (Integer.parseInt(cell7.getText().toString()) + 1 > 9) {

                                            cell7.setText("0");
                                            cell6.setText(String.valueOf(Integer.parseInt(cell6.getText().toString()) + 1));

                                            if (Integer.parseInt(cell6.getText().toString()) + 1 > 9) {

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

                                        retryCount = 0;

                                    }

                                } else {

                                    // Tier 2, thousands at its cap and hundreds below the cap's
                                    // hundreds digit: units follows the knob and forward wraps
                                    // carry as above, with thousands capped at dialAngle / 1000.
                                    if (Integer.parseInt(cell6.getText().toString()) < dialAngle % 1000 / 100) {

                                        cell8.setText(String.valueOf(state));

                                        if (errorState == 1 && Integer.parseInt(cell5.getText().toString()) < 1 && Integer.parseInt(cell6.getText().toString()) < 1 && Integer.parseInt(cell7.getText().toString()) < 1 && Integer.parseInt(cell8.getText().toString()) < 1) {
                                            carryFlag = 1;
                                        }

                                        if (carryFlag == 1) {
                                            cell7.setText("0");
                                        }

                                        if (retryCount == 1) {

                                            if (Integer.parseInt(cell6.getText().toString()) > dialAngle % 1000 / 100) {

                                                cell7.setText("0");

                                            } else if (Integer.parseInt(cell7.getText().toString()) + 1 > 9) {

                                                cell7.setText("0");
                                                cell6.setText(String.valueOf(Integer.parseInt(cell6.getText().toString()) + 1));

                                                if (Integer.parseInt(cell6.getText().toString()) + 1 > 9) {

                                                    cell6.setText("0");

                                                    if (Integer.parseInt(cell5.getText().toString()) < dialAngle / 1000) {
                                                        cell5.setText(String.valueOf(Integer.parseInt(cell5.getText().toString()) + 1));
                                                    } else {
                                                        cell5.setText(String.valueOf(dialAngle / 1000));
                                                    }

                                                }

                                            } else {

                                                cell7.setText(String.valueOf(Integer.parseInt(cell7.getText().toString()) + 1));
                                            }

                                            retryCount = 0;

                                        }

                                    }else {
                                        cell7.setText("0");
                                        cell8.setText("0");
                                    }

                                }

                                // Backward wrap: borrow from tens, then hundreds, then thousands,
                                // setting each emptied digit to 9. Example: 2 0 0 x becomes 1 9 9
                                // x. If all three are 0 they are set to 0.
                                if (retryCount == 2) {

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

                                    retryCount = 0;

                                }

                                break;

                        }

                        // 转换旋钮设定值为整数
                        dialSetCopy = Integer.parseInt(cell5.getText().toString() + cell6.getText() + cell7.getText() + cell8.getText());

                    }

                } else if (arrayMode == 1) {

                    // arrayMode 1 layout: cell9 replaces cell6 as the hundreds digit. Here
                    // dialSetCopy is rebuilt from cell5, cell9, cell7 and cell8 after every knob
                    // callback, even when currentSetMode is false.
                    if (currentSetMode) {

                        switch (currentSetLevel) {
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

                                if (errorState == 1 && Integer.parseInt(cell5.getText().toString()) < 1) {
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
                            // below dialAngle / 1000 and steps by one at that cap. At the cap's
                            // hundreds digit, tens and units are zeroed.
                            case 2:

                                if (Integer.parseInt(cell5.getText().toString()) < dialAngle / 1000){

                                    cell9.setText(String.valueOf(state));

                                    if (errorState == 1 && Integer.parseInt(cell5.getText().toString()) < 1 && Integer.parseInt(cell9.getText().toString()) < 1) {
                                        carryFlag = 1;
                                    }

                                    if (carryFlag == 1) {
                                        cell9.setText("0");
                                    }

                                    if (retryCount == 1){

                                        if (Integer.parseInt(cell5.getText().toString()) < dialAngle / 1000){
                                            cell5.setText(String.valueOf(Integer.parseInt(cell5.getText().toString()) + 1));
                                        }else {
                                            cell5.setText(String.valueOf(dialAngle / 1000));
                                        }
                                        retryCount = 0;
                                    }

                                }else {

                                    if (errorState == 2) {

                                        if (Integer.parseInt(cell9.getText().toString()) < dialAngle % 1000 / 100) {

                                            cell9.setText(String.valueOf(Integer.parseInt(cell9.getText().toString()) + 1));

                                        } else {

                                            cell9.setText(String.valueOf(dialAngle % 1000 / 100));
                                            cell7.setText("0");
                                            cell8.setText("0");
                                        }

                                        errorState = 0;

                                    } else if (errorState == 1) {

                                        if (Integer.parseInt(cell9.getText().toString()) > 0) {

                                            cell9.setText(String.valueOf(Integer.parseInt(cell9.getText().toString()) - 1));

                                        } else {
                                            cell9.setText("0");
                                            if (Integer.parseInt(cell5.getText().toString()) <= 0) {
                                                cell7.setText("0");
                                                cell8.setText("0");
                                            }
                                        }
                                        errorState = 0;

                                    }

                                }

                                // Backward wrap: borrow one from thousands, or zero all four
                                // digits when thousands is 0.
                                if (retryCount == 2) {

                                    if (Integer.parseInt(cell5.getText().toString()) < 1) {

                                        cell5.setText("0");
                                        cell9.setText("0");
                                        cell7.setText("0");
                                        cell8.setText("0");
                                    } else {
                                        cell5.setText(String.valueOf(Integer.parseInt(cell5.getText().toString()) - 1));
                                    }
                                    retryCount = 0;

                                }

                                break;

                            // Tens digit. The knob state is copied straight into cell7 while
                            // thousands is 0. Otherwise it is copied while cell9 is below the
                            // cap's hundreds digit, and tens and units are zeroed once cell9
                            // reaches that digit.
                            case 3:

                                if (Integer.parseInt(cell5.getText().toString()) < 1){
                                    cell7.setText(String.valueOf(state));

                                    if (errorState == 1 && Integer.parseInt(cell5.getText().toString()) < 1 && Integer.parseInt(cell9.getText().toString()) < 1 && Integer.parseInt(cell7.getText().toString()) < 1) {
                                        carryFlag = 1;
                                    }

                                    if (carryFlag == 1) {
                                        cell7.setText("0");
                                    }

                                    // Forward wrap: raise cell9, or roll it from 9 to 0 and raise
                                    // thousands up to dialAngle / 1000.
                                    if (retryCount == 1) {

                                        if (Integer.parseInt(cell9.getText().toString()) + 1 > 9) {

                                            cell9.setText("0");

                                            if (Integer.parseInt(cell5.getText().toString()) < dialAngle / 1000){
                                                cell5.setText(String.valueOf(Integer.parseInt(cell5.getText().toString()) + 1));
                                            }else {
                                                cell5.setText(String.valueOf(dialAngle / 1000));
                                            }

                                        } else {

                                            cell9.setText(String.valueOf(Integer.parseInt(cell9.getText().toString()) + 1));
                                        }

                                        retryCount = 0;

                                    }

                                }else {

                                    if (Integer.parseInt(cell9.getText().toString()) < dialAngle % 1000 / 100){

                                        cell7.setText(String.valueOf(state));

                                        if (errorState == 1 && Integer.parseInt(cell5.getText().toString()) < 1 && Integer.parseInt(cell9.getText().toString()) < 1 && Integer.parseInt(cell7.getText().toString()) < 1) {
                                            carryFlag = 1;
                                        }

                                        if (carryFlag == 1) {
                                            cell7.setText("0");
                                        }

                                        if (retryCount == 1) {

                                            if (Integer.parseInt(cell9.getText().toString()) + 1 > 9) {

                                                cell9.setText("0");

                                                if (Integer.parseInt(cell5.getText().toString()) + 1 < 7){
                                                    cell5.setText(String.valueOf(Integer.parseInt(cell5.getText().toString()) + 1));
                                                }else {
                                                    cell5.setText(String.valueOf(dialAngle / 1000));
                                                }

                                            } else {

                                                cell9.setText(String.valueOf(Integer.parseInt(cell9.getText().toString()) + 1));
                                            }

                                            retryCount = 0;

                                        }

                                    }else {
                                        cell7.setText("0");
                                        cell8.setText("0");
                                    }

                                }

                                // Backward wrap: lower cell9 and set tens to 9. When cell9 is 0,
                                // lower thousands and set cell9 to 9. When both are 0, zero all
                                // four digits.
                                if (retryCount == 2) {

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

                                    retryCount = 0;

                                }

                                break;

                            // Units digit. It copies the knob state while thousands is below its
                            // cap, or while thousands is at its cap and cell9 is below the cap's
                            // hundreds digit. Once both are at their caps, tens and units are held
                            // at 0.
                            case 4:

                                if (Integer.parseInt(cell5.getText().toString()) < dialAngle / 1000) {

                                    cell8.setText(String.valueOf(state));

                                    if (errorState == 1 && Integer.parseInt(cell5.getText().toString()) < 1 && Integer.parseInt(cell9.getText().toString()) < 1 && Integer.parseInt(cell7.getText().toString()) < 1 && Integer.parseInt(cell8.getText().toString()) < 1) {
                                        carryFlag = 1;
                                    }

                                    if (carryFlag == 1) {
                                        cell8.setText("0");
                                    }

                                    // Forward wrap: raise tens, roll it from 9 to 0 and raise
                                    // cell9, and carry on into thousands, capped at dialAngle /
                                    // 1000, when the raised cell9 reaches 9.
                                    if (retryCount == 1) {

                                        if (Integer.parseInt(cell7.getText().toString()) + 1 > 9) {

                                            cell7.setText("0");
                                            cell9.setText(String.valueOf(Integer.parseInt(cell9.getText().toString()) + 1));

                                            if (Integer.parseInt(cell9.getText().toString()) + 1 > 9) {

                                                cell9.setText("0");

                                                if (Integer.parseInt(cell5.getText().toString()) < dialAngle / 1000) {
                                                    cell5.setText(String.valueOf(Integer.parseInt(cell5.getText().toString()) + 1));
                                                } else {
                                                    cell5.setText(String.valueOf(dialAngle / 1000));
                                                }

                                            }

                                        } else {

                                            cell7.setText(String.valueOf(Integer.parseInt(cell7.getText().toString()) + 1));
                                        }

                                        retryCount = 0;

                                    }

                                } else {

                                    if (Integer.parseInt(cell9.getText().toString()) < dialAngle % 1000 / 100) {

                                        cell8.setText(String.valueOf(state));

                                        if (errorState == 1 && Integer.parseInt(cell5.getText().toString()) < 1 && Integer.parseInt(cell9.getText().toString()) < 1 && Integer.parseInt(cell7.getText().toString()) < 1 && Integer.parseInt(cell8.getText().toString()) < 1) {
                                            carryFlag = 1;
                                        }

                                        if (carryFlag == 1) {
                                            cell8.setText("0");
                                        }

                                        if (retryCount == 1) {

                                            if (Integer.parseInt(cell7.getText().toString()) + 1 > 9) {

                                                cell7.setText("0");
                                                cell9.setText(String.valueOf(Integer.parseInt(cell9.getText().toString()) + 1));

                                                if (Integer.parseInt(cell9.getText().toString()) + 1 > 9) {

                                                    cell9.setText("0");

                                                    if (Integer.parseInt(cell5.getText().toString()) < dialAngle / 1000) {
                                                        cell5.setText(String.valueOf(Integer.parseInt(cell5.getText().toString()) + 1));
                                                    } else {
                                                        cell5.setText(String.valueOf(dialAngle / 1000));
                                                    }

                                                }

                                            } else {

                                                cell7.setText(String.valueOf(Integer.parseInt(cell7.getText().toString()) + 1));
                                            }

                                            retryCount = 0;

                                        }

                                    }else {
                                        cell8.setText("0");
                                        cell7.setText("0");
                                    }

                                }

                                // Backward wrap: borrow from tens, then cell9, then thousands,
                                // setting each emptied digit to 9. When all three are 0 they are
                                // set to 0.
                                if (retryCount == 2) {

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

                                    retryCount = 0;

                                }

                                break;

                        }

                    }

                    // 转换旋钮设定值为整数
                    dialSetCopy = Integer.parseInt(cell5.getText().toString() + cell9.getText() + cell7.getText() + cell8.getText());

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
}
