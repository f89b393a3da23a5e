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
package com.evnotro.socketassistant;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.evnotro.socketassistant.common.HexUtils;
import com.evnotro.socketassistant.log.ChatMessage;
import com.evnotro.socketassistant.connection.SocketConnection;
import com.timqi.sectorprogressview.ColorfulRingProgressView;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Activity whose fields hold both the views and the last decoded register values; handleFrame
 * writes them and other handlers read flags such as keyLockState, arrayWriteEnabled and
 * currentSetMode to decide what a frame may overwrite.
 */
public class MainActivity extends BaseActivity {
    private int auxValue;
    private TextView tvPing;
    private TextView currentText2;
    private TextView cell1;
    private TextView cell2;
    private TextView cell3;
    private TextView cell4;
    private TextView cell5;
    private TextView cell6;
    private TextView cell7;
    private TextView cell8;
    private TextView cell9;
    private TextView outputPowerText;
    private TextView inVText;
    ColorfulRingProgressView voltageRing;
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
     */
    private int currentVersion;
    private ImageView batteryIcon;
    private TextView batteryText;
    private TextView batteryTemperText;
    private TextView ampHourText;
    private TextView mWhText;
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
    private int tempSign;
    private int bufferSize;
    private ImageButton keyButton;
    private ImageView ivLogo;
    private ImageView ivWifi;
    private ImageView cvccIcon;
    private int framesIn;
    private int cvccMode;
    private int framesDropped;
    private TextView auxText;
    private TextView systemTemperText;
    private int pingSeq;
    private int pingLost;
    private int pingSent;
    private int pingReceived;
    private TextView fileNameView;
    private TextView deviceIdText;
    private TextView inputVoltageText;
    private long deviceId;
    ColorfulRingProgressView currentRing;
    private ImageButton currentSetButton;
    private int outputState;
    private int value3;
    private int value5;
    private int frameType;
    private int tempFahrenheitSign;
    private int maxPending;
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
    private int value1;
    private int currentRaw;
    private int currentSample;
    private int dialValue;
    private int dialStep;
    private int dialRotation;
    private int dialTicks;
    private int dialSpeed;
    private int dialAngle;
    private ImageButton voltageSetButton;
    ColorfulRingProgressView powerRing; //power ring progress view.
    private int auxCode;
    private View arrayView;
    private TextView arrayVoltageRead;
    private TextView arrayCurrentRead;
    private TextView arrayOutVoltageText;
    private TextView arrayOcpRead;
    private EditText arrayVoltageInput;
    private EditText arrayCurrentInput;
    private EditText arrayOutVoltageInput;
    private EditText arrayOcpWrite;
    ColorfulRingProgressView energyRing;
    EditText addressInput;
    private SocketConnection connection;
    private int counterW;
    /**
     * Counts every call to handleFrame, including frames that are only logged.
     */
    private int frameCount = 0;
    /**
     * Two hex digits that become the first byte of the status request built after a successful
     * identification.
     */
    private String deviceAddress = "01";
    private boolean keyEnabled = true;
    private int keyLockState = 0;//lock key in/out detection to prevent the key from being reset after releasing the lock.
    private int alarmSent = 0;
    private boolean temperatureFahrenheit = false;
    /**
     * Selects current scaling: 0 reads current in thousandths of an amp with three decimals, 1 in
     * hundredths with two decimals; set from the identified model.
     */
    private int arrayMode = 0;
    /**
     * Lets checkFirmwareUpdate run once, on the first full status frame after this flag is true.
     */
    private boolean checkUpdate = true;
    private int modeState = 0;
    private boolean currentSetOn = false;
    /**
     * Only the value 2 makes identification colour cell6 and cell9 for the two-decimal models.
     */
    private int connectionStage = 1;
    private boolean currentSetMode = false;
    /**
     * While false, any frame of five or more bytes is treated as an identification reply instead
     * of as data.
     */
    private boolean connected = false;
    /**
     * Set together with connected; the first full status frame clears it and starts the delayed
     * polling runnable, so polling is scheduled once per connection.
     */
    private boolean isBound = false;
    private boolean isConnecting = false;
    /**
     * When true, array frames also refill the editable array inputs with the values just read.
     */
    private boolean arrayWriteEnabled = true;
    Menu mainMenu = null;
    MenuItem connectMenuItem = null;
    Handler handler;
    Runnable pollRunnable;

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
                // dialTicks, dialSpeed and dialAngle hold per-model numbers; dialSpeed is later
                // overwritten by every full status frame.
                dialTicks = 6006;
                fileNameView.setText("RD6006");
                cell5.setText("0");
                // In this layout cell9 holds the decimal point and cell6 a digit, matching the
                // three-decimal current setpoint; the other two models swap the roles of cell6 and
                // cell9.
                cell9.setText(".");
                cell6.setText("0");
                cell7.setText("0");
                cell8.setText("0");
                arrayMode = 0;
                dialSpeed = 6000;
                dialAngle = 6000;
            } else if ((60121 == frameType) || (60122 == frameType)) {
                dialTicks = 6012;
                fileNameView.setText("RD6012");
                cell5.setText("0");
                cell9.setText("0");
                cell6.setText(".");
                cell7.setText("0");
                cell8.setText("0");
                // Only at connectionStage 2 are the point cell and the extra digit cell
                // recoloured.
                if (connectionStage == 2) {
                    cell6.setBackgroundColor(getResources().getColor(com.evnotro.socketassistant.R.color.Setcolor));
                    cell9.setBackgroundColor(Color.YELLOW);
                }
                arrayMode = 1;
                dialSpeed = 6000;
                dialAngle = 1200;
            } else if ((60181 == frameType) || (60182 == frameType)) {
                dialTicks = 6018;
                fileNameView.setText("RD6018");
                cell5.setText("0");
                cell9.setText("0");
                cell6.setText(".");
                cell7.setText("0");
                cell8.setText("0");
                if (connectionStage == 2) {
                    cell6.setBackgroundColor(getResources().getColor(com.evnotro.socketassistant.R.color.Setcolor));
                    cell9.setBackgroundColor(Color.YELLOW);
                }
                arrayMode = 1;
                dialSpeed = 6000;
                dialAngle = 1800;

            }

            // These resets run for any type value, even one that matches no model, so an unknown
            // reply still clears the set modes, the button images and the colours without marking
            // the link connected.
            currentSetMode = false;
            currentSetOn = false;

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
                        // bytes and then back into a one-char-per-byte string for the connection.
                        String commandStr = concatStrings(deviceAddress, "03", "00", "00", "00", "78");
                        new HexUtils();
                        byte[] command = HexUtils.hexStringToBytes(commandStr);
                        connection.send(-1, bytesToString(command));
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
            if ((false == currentSetOn) && (false == currentSetMode) && (1 != modeState) && (false == isConnecting)) {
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
                auxCode = highByte * 256 + lowByte;
                auxText.setText("" + auxCode);

            }
            //output voltage.
            highByte = ((int) bt[23]) & 0x000000FF;
            lowByte = ((int) bt[24]) & 0x000000FF;
            stepCount = highByte * 256 + lowByte;
            value1 = stepCount;
            // Pads to two integer digits: 500 formats as "5.00" (length 4) and is shown as
            // "05.00V", while 1234 formats as "12.34" and is shown unchanged.
            if (String.format("%.2f", value1 / 100.0).length() > 4) {
                tvPing.setText(String.format("%.2f", value1 / 100.0) + "V");
            } else {
                tvPing.setText("0" + String.format("%.2f", value1 / 100.0) + "V");
            }
            // Ring percent is 1.6 per volt, so 5.00 V fills 8 percent.
            voltageRing.setPercent((float) (1.6 * (value1 / 100.0)));

            //output current.
            highByte = ((int) bt[25]) & 0x000000FF;
            lowByte = ((int) bt[26]) & 0x000000FF;
            currentRaw = highByte * 256 + lowByte;
            currentSample = currentRaw;
            // currentSample is assigned from currentRaw twice in a row.
            currentSample = currentRaw;
            if (arrayMode == 0) {
                currentText2.setText(String.format("%.3f", (float) currentSample / 1000.0) + "A");
                // Mode 0 shows current with three decimals (1000 gives "1.000A"), while its ring
                // still scales currentSample by 100.
                currentRing.setPercent((float) (1.6 * (currentSample / 100.0)));
            } else if (arrayMode == 1) {
                if (String.format("%.2f", (float) currentSample / 100.0).length() > 4) {
                    currentText2.setText(String.format("%.2f", (float) currentSample / 100.0) + "A");
                } else {
                    currentText2.setText("0" + String.format("%.2f", (float) currentSample / 100.0) + "A");
                }
                // Mode 1 shows two decimals with the same zero padding as voltage and uses a
                // steeper ring factor of 8.3.
                currentRing.setPercent((float) (8.3 * (currentSample / 100.0)));
            }

            //output power.
            dialValue = value1 * currentSample;
            if (arrayMode == 0) {
                if (String.format("%.2f", dialValue / 100000.0).length() > 4) {
                    outputPowerText.setText(String.format("%.2f", dialValue / 100000.0) + "W");
                } else {
                    outputPowerText.setText("0" + String.format("%.2f", dialValue / 100000.0) + "W");
                }
                powerRing.setPercent((float) (0.277 * (dialValue / 100000.0)));
            }
            if (arrayMode == 1) {
                if (String.format("%.2f", dialValue / 10000.0).length() > 4) {
                    outputPowerText.setText(String.format("%.2f", dialValue / 10000.0) + "W");
                } else {
                    outputPowerText.setText("0" + String.format("%.2f", dialValue / 10000.0) + "W");
                }
                // In mode 1 the ring divides by 100000 while the text divides by 10000, so the
                // ring uses a tenth of the shown wattage times 0.138.
                powerRing.setPercent((float) (0.138 * (dialValue / 100000.0)));
            }
            //input voltage.
            highByte = ((int) bt[31]) & 0x000000FF;
            lowByte = ((int) bt[32]) & 0x000000FF;
            dialStep = highByte * 256 + lowByte;
            dialRotation = dialStep;
            // dialSpeed is recomputed from the input-voltage word on every full frame, replacing
            // the per-model value set at identification.
            dialSpeed = dialStep - 101;
            if (String.format("%.2f", dialRotation / 100.0).length() > 4) {
                inVText.setText(String.format("%.2f", dialRotation / 100.0) + "V");
            } else {
                inVText.setText("0" + String.format("%.2f", dialRotation / 100.0) + "V");
            }
            // The input voltage drives energyRing at 1.444 percent per volt.
            energyRing.setPercent((float) (1.444 * (dialRotation / 100.0)));

            //key lock.
            highByte = ((int) bt[33]) & 0x000000FF;
            lowByte = ((int) bt[34]) & 0x000000FF;
            // Any non-zero word from bytes 33-34 shows the locked image.
            alarmSent = highByte * 256 + lowByte;
            if (alarmSent == 0) {
                ivLogo.setImageResource(com.evnotro.socketassistant.R.drawable.lock_off);
            } else {
                ivLogo.setImageResource(com.evnotro.socketassistant.R.drawable.lock_on);
            }

            //protection status.
            highByte = ((int) bt[35]) & 0x000000FF;
            lowByte = ((int) bt[36]) & 0x000000FF;
            framesIn = highByte * 256 + lowByte;
            // Values 0-3 pick the normal, OVP, OCP or OTP image; any other value leaves the
            // previous image in place.
            switch (framesIn) {
                case 0:
                    ivWifi.setImageResource(com.evnotro.socketassistant.R.drawable.normal);
                    break;
                case 1:
                    ivWifi.setImageResource(com.evnotro.socketassistant.R.drawable.ovp_on);
                    break;
                case 2:
                    ivWifi.setImageResource(com.evnotro.socketassistant.R.drawable.ocp_on);
                    break;
                case 3:
                    ivWifi.setImageResource(com.evnotro.socketassistant.R.drawable.otp_on);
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
                framesDropped = highByte * 256 + lowByte;
                if (framesDropped == 0) {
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
            tempSign = highByte * 256 + lowByte;
            //battery temperature.
            highByte = ((int) bt[73]) & 0x000000FF;
            lowByte = ((int) bt[74]) & 0x000000FF;
            bufferSize = highByte * 256 + lowByte;
            //battery temperature (C->F).
            highByte = ((int) bt[75]) & 0x000000FF;
            lowByte = ((int) bt[76]) & 0x000000FF;
            tempFahrenheitSign = highByte * 256 + lowByte;
            //battery temperature (C->F).
            highByte = ((int) bt[77]) & 0x000000FF;
            lowByte = ((int) bt[78]) & 0x000000FF;
            maxPending = highByte * 256 + lowByte;
            // bufferSize holds the Celsius magnitude, tempSign its sign flag, maxPending the
            // Fahrenheit magnitude and tempFahrenheitSign its sign flag; magnitudes of 100 or more
            // show dashes in the selected unit.
            if (bufferSize < 100) {//100℃
                if (temperatureFahrenheit == false) {//C
                    if (tempSign == 0) {
                        batteryTemperText.setText(String.format("%2d", bufferSize) + "℃");
                    } else {
                        if (bufferSize < 10) {
                            // Negative Celsius is shown only below 10, e.g. magnitude 5 gives "-
                            // 5℃" because %2d pads to width two; larger negative magnitudes show
                            // dashes.
                            batteryTemperText.setText(String.format("-%2d", bufferSize) + "℃");
                        } else {
                            batteryTemperText.setText("--" + "℃");
                        }
                    }
                } else {//F
                    if (tempFahrenheitSign == 0) {
                        batteryTemperText.setText(String.format("%2d", maxPending) + "℉");
                    } else {
                        // The negative Fahrenheit case tests the Celsius magnitude, so it prints
                        // only when that is 0 and shows dashes otherwise.
                        if (bufferSize < 1) {
                            batteryTemperText.setText(String.format("-%2d", maxPending) + "℉");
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
            // counterW and auxValue are stored but not shown here; reading bt[228] is why the
            // frame must exceed 228 bytes.
            counterW = highByte * 256 + lowByte;
            highByte = ((int) bt[227]) & 0x000000FF;
            lowByte = ((int) bt[228]) & 0x000000FF;
            auxValue = highByte * 256 + lowByte;
            //auxiliary information.
            highByte = ((int) bt[147]) & 0x000000FF;
            lowByte = ((int) bt[148]) & 0x000000FF;
            auxCode = highByte * 256 + lowByte;
            auxText.setText("" + auxCode);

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
            inputVoltageText.setText(String.format("V%.2f", currentVersion / 100.0));

            // Runs the firmware check on the first full frame after checkUpdate is set, then
            // disables it.
            if (checkUpdate) {
                checkFirmwareUpdate();
                checkUpdate = false;
            }

            //system temperature.
            highByte = ((int) bt[11]) & 0x000000FF;
            lowByte = ((int) bt[12]) & 0x000000FF;
            pingSeq = highByte * 256 + lowByte;
            //system temperature.
            highByte = ((int) bt[13]) & 0x000000FF;
            lowByte = ((int) bt[14]) & 0x000000FF;
            pingLost = highByte * 256 + lowByte;
            //system temperature (C->F).
            highByte = ((int) bt[15]) & 0x000000FF;
            lowByte = ((int) bt[16]) & 0x000000FF;
            pingSent = highByte * 256 + lowByte;
            //system temperature (C->F).
            highByte = ((int) bt[17]) & 0x000000FF;
            lowByte = ((int) bt[18]) & 0x000000FF;
            pingReceived = highByte * 256 + lowByte;
            // pingSeq and pingLost are the Celsius sign and magnitude, pingSent and pingReceived
            // the Fahrenheit pair; at 80 or above the system temperature text is left as it was.
            if (pingLost < 80) {//<80℃.
                if (temperatureFahrenheit == false) {//C
                    if (pingSeq == 0) {
                        systemTemperText.setText(String.format("%2d", pingLost) + "℃");
                    } else {
                        // Unlike the battery reading, a negative system temperature prints its
                        // magnitude with a leading minus without any size limit.
                        systemTemperText.setText(String.format("-%2d", pingLost) + "℃");
                    }
                } else {//F
                    if (pingSent == 0) {
                        systemTemperText.setText(String.format("%2d", pingReceived) + "℉");
                    } else {
                        systemTemperText.setText(String.format("-%2d", pingReceived) + "℉");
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
}
