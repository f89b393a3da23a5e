/*
 * Checks the firmware update prompt against a FirmwareServerStandIn served over HTTP on loopback.
 * Each test sets the device's register 3 to an installed version and connects, then either waits
 * for the update dialog through answer or confirms that no dialog appears. The button tapped
 * decides what is stored: the neutral button stores checkUpdate as false and the negative button
 * stores nothing. Before starts one server for each test, and After stops it and clears
 * firmware.host.
 */
package com.evnotro.socketassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.evnotro.socketassistant.standin.DeviceStandIn;
import com.evnotro.socketassistant.standin.FirmwareServerStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Firmware check: the first full status frame fetches the model's JSON and offers a newer version. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareCheckTest {
    private FirmwareServerStandIn firmware;

    @Before
    public void startFirmware() throws Exception {
        // Port 0 picks a free port, and getPort reads it back for the host property.
        firmware = new FirmwareServerStandIn(0);
        firmware.start();
        System.setProperty("firmware.host", "http://127.0.0.1:" + firmware.getPort());
    }

    @After
    public void stopFirmware() throws Exception {
        AppRun.close();
        firmware.stop();
        System.clearProperty("firmware.host");
    }

    private MainActivity connect(int model, int version) throws Exception {
        MainActivity main = AppRun.main().get();
        DeviceStandIn device = AppRun.device(model);
        // Register 3 carries the installed firmware version: 128 gets an offer of V1.50 and 150
        // gets none.
        device.setRegister(3, version);
        AppRun.connect(main);
        return main;
    }

    private static boolean shown() {
        // Null is checked first because no dialog may have opened yet.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    /** Waits for the update dialog, checks its message and taps the given button. */
    private static void answer(String message, int button) throws InterruptedException {
        assertTrue(AppRun.until(FirmwareCheckTest::shown));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message must match exactly; in versionOneHundredthAboveCurrentOffersUpdate it equals
        // the JSON's UpdateContent.
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.findViewById(button).performClick();
        AppRun.run(100);
    }

    @Test
    public void olderFirmwareOffersUpdateAndNotRemindIsSaved() throws Exception {
        MainActivity main = connect(60062, 128);
        // button3 is the neutral button, and tapping it stores checkUpdate as false.
        answer("Firmware V1.50: improved output stability.", android.R.id.button3);
        assertFalse(main.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("checkUpdate", true));
    }

    @Test
    public void currentFirmwareShowsNoDialog() throws Exception {
        connect(60062, 150);
        // Two seconds gives the fetch time to finish, so a null latest dialog means no dialog was
        // shown.
        AppRun.run(2000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void otherModelFetchesItsOwnFileAndLaterSavesNothing() throws Exception {
        MainActivity main = connect(60121, 128);
        // button2 is the negative button, so the preference key stays absent.
        answer("Firmware V1.50: faster current readings.", android.R.id.button2);
        assertFalse(main.getSharedPreferences("setting", Context.MODE_PRIVATE).contains("checkUpdate"));
    }

    @Test
    public void versionOneHundredthAboveCurrentOffersUpdate() throws Exception {
        // A temporary folder laid out as update/firmware/RD60062/RD60062.json is served by a
        // second server, which replaces the one from Before; the property is then pointed at the
        // new port.
        File folder = Files.createTempDirectory("firmware").toFile();
        File json = new File(folder, "update/firmware/RD60062/RD60062.json");
        json.getParentFile().mkdirs();
        Files.write(json.toPath(), "{\"Version\":\"1.15\",\"UpdateContent\":\"Firmware V1.15\"}".getBytes(StandardCharsets.UTF_8));
        firmware.stop();
        firmware = new FirmwareServerStandIn(0, folder.getPath());
        firmware.start();
        System.setProperty("firmware.host", "http://127.0.0.1:" + firmware.getPort());
        // Installed 114 against an offered 1.15, that is 115, one step above, still triggers the
        // offer.
        connect(60062, 114);
        answer("Firmware V1.15", android.R.id.button2);
    }
}
