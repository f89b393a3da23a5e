/*
 * Checks a remote JSON file for newer device firmware, resets the voltage and current set controls
 * and their highlighted cells, handles the press-twice-to-exit back gesture, and exports recorded
 * history into an .xls sheet that it then opens in a viewer. The arrayMode field is state shared
 * across these paths: it picks which firmware JSON is fetched, which cell is reset, and which
 * layout the exporter writes. postMessage hands text to messageHandler, and a null message also
 * stops the pollRunnable loop on handler. The five 86400-slot history arrays are passed together
 * to XlsExporter.
 */
package com.evnotro.socketassistant;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.evnotro.socketassistant.common.XlsExporter;
import com.timqi.sectorprogressview.ColorfulRingProgressView;
import com.zendatix.http.QuietOkHttp;
import com.zendatix.http.callback.StringCallBack;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class MainActivity extends BaseActivity {

    // Set on the first back press; a second press within 2 seconds exits the app
    private static Boolean backPressed = false;
    /**
     * Passed as the last argument to XlsExporter.write.
     */
    private int reconnectAttempts = 0;
    private int frameCount = 0;
    /**
     * 0 or 1 in the shown branches; any other value skips the firmware check and leaves both cell6
     * and cell9 untouched.
     */
    private int arrayMode = 0;
    private boolean currentSetOn = false;
    private boolean currentSetMode = false;
    private int dialValue;
    /**
     * The five arrays below share the same 86400 length and are handed to the exporter together,
     * so they should stay aligned index by index.
     */
    private int[] sendBytesPerSec = new int[86400];
    private int[] currentData = new int[86400];
    private int[] inputCurrentHistory = new int[86400];
    private String[] sendLabels = new String[86400];
    private String[] dateHistory = new String[86400];
    private int outputState;
    /**
     * Held in hundredths, so a firmware version of 1.5 corresponds to 150.
     */
    private int currentVersion;
    private Handler messageHandler;
    private TextView cell1, cell2, cell3, cell4, cell5, cell6, cell7, cell8, cell9;
    private TextView fileNameView;
    private ImageButton voltageSetButton, currentSetButton;
    ColorfulRingProgressView voltageRing,currentRing, powerRing;
    Menu optionsMenu = null;
    MenuItem connectMenuItem = null;

    Handler handler;
    Runnable pollRunnable;

    public void checkFirmwareUpdate() {
        if (arrayMode == 0) {
            // The request runs asynchronously; onSuccess opens a dialog only when the fetched
            // version is higher, and network failures fall into an empty onFailure without any
            // message.
            QuietOkHttp.get("http://firmware.example/update/firmware/RD60062/RD60062.json")
                    .execute(new StringCallBack() {
                        @Override
                        protected void onSuccess(Call call, String s) {
                            String result = s;
                            JSONObject obj = JSONObject.parseObject(result);
                            // Versions are compared as hundredths
                            if ((int) (Double.valueOf(obj.getString("Version").toString()) * 100) > currentVersion) {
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
                            String result = s;
                            JSONObject obj = JSONObject.parseObject(result);
                            if ((int) (Double.valueOf(obj.getString("Version").toString()) * 100) > currentVersion) {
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
        this.currentSetMode = false;
        this.currentSetOn = false;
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
        this.currentSetMode = false;
        this.currentSetOn = false;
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
            // The file name comes from the text in fileNameView; any failure while creating or
            // writing the sheet only shows the storage-permissions toast.
            XlsExporter excel = new XlsExporter("/mnt/sdcard/"+fileNameView.getText()+".xls");
            excel.create();
            excel.write(sendBytesPerSec,currentData,inputCurrentHistory,sendLabels,dateHistory,arrayMode,reconnectAttempts);
            excel.close();
        }
        catch (Exception e){
            Toast.makeText(this, getString(R.string.storage_permissions), Toast.LENGTH_SHORT).show();
        }

        // This check runs even when the export above threw, so a file with this name left from an
        // earlier export is still opened.
        File file=new File("/mnt/sdcard/"+fileNameView.getText()+".xls");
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
            Toast.makeText(this, fileNameView.getText() + ".xls Generated unsuccessfully", Toast.LENGTH_SHORT).show();
        }


    }

}
