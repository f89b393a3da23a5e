/*
 * Drives the connected main screen's write controls through Robolectric and checks each change
 * against the DeviceStandIn's registers. Each test first calls connect, which builds MainActivity,
 * creates the device and links the two, keeping the device in a field for later register checks.
 * Controls backed by a picker go through pick, which sets the NumberPicker in the latest dialog
 * and taps OK. Memory groups are read in a dialog, written through write and called out. close
 * ends each test's run with AppRun.close.
 */
package com.evnotro.socketassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evnotro.socketassistant.standin.DeviceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The main screen's controls that write to the device: output key, picker, time, memory groups. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /**
     * Set by connect, so every register check in a test reads this one instance.
     */
    private DeviceStandIn device;

    @After
    public void close() throws Exception {
        AppRun.close();
    }

    /**
     * Order matters here: the activity exists before the device, and AppRun.connect links them
     * last, so callers get a main screen already joined to the device.
     */
    private MainActivity connect() throws Exception {
        MainActivity main = AppRun.main().get();
        device = AppRun.device(60062);
        AppRun.connect(main);
        return main;
    }

    /**
     * Reads a view's text by id; the id must belong to a TextView or the cast fails.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The first view under root of the given type, or showing the given text. */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // Depth-first and pre-order: root is tested before its children, and children in index
        // order, so the first match in layout order wins. When text is given, a matching view is
        // cast to TextView, so text lookups only suit TextView types.
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text))) {
            return type.cast(root);
        }
        // A view that is not a group ends the search on this branch and yields null.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void pick(int index) throws InterruptedException {
        // Works on whatever dialog opened last, so the caller must have just opened the picker's
        // dialog.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // setValue takes the picker index, not its label; in memoryGroupIsReadWrittenAndCalledOut
        // index 2 is the group shown as M3.
        find(picker, NumberPicker.class, null).setValue(index);
        find(picker, TextView.class, "OK").performClick();
        // Gives the app 50 ms to handle the OK before the caller checks anything.
        AppRun.run(50);
    }

    @Test
    public void keyPickerAndTemperatureUnitReachTheDevice() throws Exception {
        MainActivity main = connect();
        // Each tap on the key flips register 18: the first write gives 0, the second gives 1.
        main.findViewById(R.id.buttonKey).performClick();
        assertTrue(AppRun.until(() -> device.register(18) == 0));
        main.findViewById(R.id.buttonKey).performClick();
        assertTrue(AppRun.until(() -> device.register(18) == 1));

        assertEquals("4", text(main, R.id.systemLight));
        main.findViewById(R.id.systemLight).performClick();
        // After the picker opens and the app runs for two seconds, register 72 still holds 4, so
        // opening the picker writes nothing; only the OK in pick sends the new value.
        AppRun.run(2000);
        assertEquals(4, device.register(72));
        pick(2);
        assertTrue(AppRun.until(() -> device.register(72) == 2));
        // The label follows the device and shows 2 once the written value is back.
        assertTrue(AppRun.until(() -> text(main, R.id.systemLight).equals("2")));

        assertEquals("31℃", text(main, R.id.systemTemper));
        main.findViewById(R.id.systemTemper).performClick();
        // The stored temperatureFlag is checked at once, while the label change to ℉ is awaited.
        assertTrue(main.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("temperatureFlag", false));
        assertTrue(AppRun.until(() -> text(main, R.id.systemTemper).equals("88℉")));
    }

    @Test
    public void syncTimeWritesTheClock() throws Exception {
        MainActivity main = connect();
        // Year 2000 is preloaded so the later year check can pass only if the sync wrote the year.
        device.setRegister(48, 2000);
        // The status reply also loads the device's year into the field that the sync sends, so
        // the click comes once the pending replies are handled, as they are at once on a phone.
        Thread.sleep(200);
        // Runs the main looper's queued work, including the replies that arrived during the sleep.
        shadowOf(Looper.getMainLooper()).idle();
        // The sync button is found by its label text through find, not by id.
        find(main.getWindow().getDecorView(), TextView.class, main.getString(R.string.main_sync_time)).performClick();
        assertTrue(AppRun.until(() -> main.getString(R.string.Time_synchronization_succeeded).equals(ShadowToast.getTextOfLatestToast())));
        // Compares against the host's current date, since the sync writes the date of the clock
        // the test runs on.
        LocalDate today = LocalDate.now();
        assertEquals(today.getYear(), device.register(48));
        assertEquals(today.getMonthValue(), device.register(49));
        assertEquals(today.getDayOfMonth(), device.register(50));
    }

    @Test
    public void memoryGroupIsReadWrittenAndCalledOut() throws Exception {
        MainActivity main = connect();
        // Opening memory groups shows a picker; pick(2) chooses the third group, whose dialog then
        // becomes the latest dialog.
        find(main.getWindow().getDecorView(), TextView.class, main.getString(R.string.main_memory)).performClick();
        pick(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Waits for the read fields to fill: group M3 reads 8.00 V, 1.000 A, 62.00 V OVP and 6.100
        // A OCP.
        assertTrue(AppRun.until(() -> ((TextView) dialog.findViewById(R.id.arr_VoltageRead)).getText().toString().equals("08.00V")));
        assertEquals("M3", ((TextView) dialog.findViewById(R.id.array_index)).getText().toString());
        assertEquals("1.000A", ((TextView) dialog.findViewById(R.id.arr_CurrentRead)).getText().toString());
        assertEquals("62.00V", ((TextView) dialog.findViewById(R.id.arr_OvpRead)).getText().toString());
        assertEquals("6.100A", ((TextView) dialog.findViewById(R.id.arr_OcpRead)).getText().toString());

        // Bad input is refused with an input-error toast, both 61 V and text that is not a number.
        write(dialog, "61", "2.5", "13", "3");
        assertEquals(main.getString(R.string.massage_InputError), ShadowToast.getTextOfLatestToast());
        write(dialog, "x", "2.5", "13", "3");
        assertEquals(main.getString(R.string.massage_InputError), ShadowToast.getTextOfLatestToast());
        // After 1.5 s, register 92 still holds 800, the 08.00 V that was read, so neither refused
        // write reached the device.
        AppRun.run(1500);
        assertEquals(800, device.register(92));

        // Accepted values are scaled to integers in registers 92 to 95 in field order: volts by
        // 100 (12.34 → 1234, 13 → 1300) and amps by 1000 (2.5 → 2500, 3 → 3000).
        write(dialog, "12.34", "2.5", "13", "3");
        assertTrue(AppRun.until(() -> device.register(92) == 1234));
        assertEquals(2500, device.register(93));
        assertEquals(1300, device.register(94));
        assertEquals(3000, device.register(95));

        // Calling out group M3 writes 3 to register 19, one more than the picker index used.
        dialog.findViewById(R.id.CallOut_Commend_Button).performClick();
        assertTrue(AppRun.until(() -> device.register(19) == 3));
    }

    /**
     * Fills the four write fields in the order voltage, current, OVP and OCP, then taps write; the
     * caller checks the toast or the registers.
     */
    private static void write(Dialog dialog, String volts, String amps, String ovp, String ocp) {
        ((TextView) dialog.findViewById(R.id.arr_VoltageWrite)).setText(volts);
        ((TextView) dialog.findViewById(R.id.arr_CurrentWrite)).setText(amps);
        ((TextView) dialog.findViewById(R.id.arr_OvpWrite)).setText(ovp);
        ((TextView) dialog.findViewById(R.id.arr_OcpWrite)).setText(ocp);
        dialog.findViewById(R.id.Write_Commend_Button).performClick();
    }
}
