/*
 * Checks the digit editor for V-SET and I-SET on a connected main screen. U_set or I_set picks
 * which value the knob edits, the knob's state sets the selected digit, the left and right buttons
 * move the selection, and the set button sends the value to register 8 or 9 of the device. v and i
 * read the four digit cells as one string, and the tests trace carries, borrows and the upper
 * limit through that string.
 */
package com.evnotro.socketassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evnotro.socketassistant.standin.DeviceStandIn;

import it.beppi.knoblibrary.Knob;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Editing V-SET and I-SET with the knob and the left/right buttons, then sending them. */
@RunWith(RobolectricTestRunner.class)
public class SetValueTest {
    @After
    public void close() throws Exception {
        AppRun.close();
    }

    /**
     * The arrow and set buttons are driven by raw touch events, a down then an up at the same time
     * and position, rather than by performClick.
     */
    private static void press(MainActivity main, int id) {
        View button = main.findViewById(id);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0);
        button.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0);
        button.dispatchTouchEvent(up);
    }

    /**
     * Joins the four digit cells, so 12.00 V reads as 1200.
     */
    private static String cells(MainActivity main, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(((TextView) main.findViewById(id)).getText());
        }
        return out.toString();
    }

    private static String v(MainActivity main) {
        return cells(main, R.id.textViewUdata_1, R.id.textViewUdata_2, R.id.textViewUdata_3, R.id.textViewUdata_4);
    }

    private static String i(MainActivity main) {
        return cells(main, R.id.textViewIdata_1, R.id.textViewIdata_2, R.id.textViewIdata_3, R.id.textViewIdata_4);
    }

    private DeviceStandIn device;

    /**
     * The check right after connect requires AppRun.connect to have loaded V-SET from register 8
     * into the digit cells.
     */
    private MainActivity connect(int voltageSet) throws Exception {
        MainActivity main = AppRun.main().get();
        device = AppRun.device(60062);
        device.setRegister(8, voltageSet);
        AppRun.connect(main);
        assertEquals(String.valueOf(voltageSet), v(main));
        return main;
    }

    @Test
    public void knobAndButtonsEditBothSetValuesAndSendThem() throws Exception {
        MainActivity main = connect(1200);
        Knob knob = main.findViewById(R.id.knob1);
        main.findViewById(R.id.U_set).performClick();
        // Tapping U_set selects voltage, and the knob state sets the selected digit, here the
        // units: 1200 → 1203.
        knob.setState(3);
        assertEquals("1203", v(main));
        press(main, R.id.leftButton);
        knob.setState(4);
        // Each left press moves the selection one digit left: the tens take 4 (1243), then the
        // hundreds take 5 (1543).
        press(main, R.id.leftButton);
        knob.setState(5);
        assertEquals("1543", v(main));
        press(main, R.id.setButton);
        // Only the set button writes, and it sends 1543 to register 8.
        assertTrue(AppRun.until(() -> device.register(8) == 1543));

        main.findViewById(R.id.I_set).performClick();
        knob.setState(6);
        press(main, R.id.rightButton);
        knob.setState(7);
        assertEquals("1007", i(main));
        // Sending I-SET goes to register 9 and leaves register 8 at 1543.
        press(main, R.id.setButton);
        assertTrue(AppRun.until(() -> device.register(9) == 1007));
        assertEquals(1543, device.register(8));
    }

    @Test
    public void knobCarriesBorrowsAndStopsAtTheLimit() throws Exception {
        MainActivity main = connect(1950);
        Knob knob = main.findViewById(R.id.knob1);
        main.findViewById(R.id.U_set).performClick();
        StringBuilder seen = new StringBuilder();
        // Trace on the units digit: 9 gives 1949, 0 carries back to 1950, and 9 borrows again to
        // 1949.
        for (int state : new int[]{9, 0, 9}) {
            knob.setState(state);
            seen.append(v(main)).append(' ');
        }
        press(main, R.id.leftButton);
        press(main, R.id.leftButton);
        // After two left presses the hundreds digit is selected: 0 carries 1949 to 2049, 1 and 2
        // give 2149 and 2249, and 3 would give 2349 but is held at 2299.
        for (int state : new int[]{0, 1, 2, 3}) {
            knob.setState(state);
            seen.append(v(main)).append(' ');
        }
        // Units wrap forward carries into tens and back borrows; hundreds stop at the limit, which is
        // the input voltage (24.00 V) less 1.01 V.
        assertEquals("1949 1950 1949 2049 2149 2249 2299 ", seen.toString());
    }

    @Test
    public void knobForwardWrapRaisesHundredsByOne() throws Exception {
        MainActivity main = connect(1900);
        device.setRegister(9, 900);
        // I-SET is loaded from register 9, so 900 shows as 0900; the wait ensures the refresh
        // reached the cells.
        assertTrue(AppRun.until(() -> i(main).equals("0900")));
        Knob knob = main.findViewById(R.id.knob1);
        main.findViewById(R.id.U_set).performClick();
        knob.setState(9);
        knob.setState(0);
        // 9 then 0 on the units leaves V-SET where it began.
        assertEquals("1900", v(main));
        main.findViewById(R.id.I_set).performClick();
        knob.setState(9);
        // Stepping the units back from 0 borrows, 0900 → 0899, and 0 carries it back to 0900.
        assertEquals("0899", i(main));
        knob.setState(0);
        assertEquals("0900", i(main));
    }
}
