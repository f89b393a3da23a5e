package com.evnotro.socketassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotro.socketassistant.standin.DeviceStandIn;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Connect: the identify reply names the model, then the poll fills the readings and the log. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    @After
    public void close() throws Exception {
        AppRun.close();
    }

    private DeviceStandIn device;

    private MainActivity connect(int model, int... registers) throws Exception {
        MainActivity main = AppRun.main().get();
        device = AppRun.device(model);
        for (int i = 0; i < registers.length; i += 2) {
            device.setRegister(registers[i], registers[i + 1]);
        }
        AppRun.connect(main);
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static int image(MainActivity main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void connectIdentifiesPollsLogsAndDisconnects() throws Exception {
        MainActivity main = connect(60062);
        assertEquals("11.99V", text(main, R.id.textViewUdata));
        assertEquals("RD6006", text(main, R.id.ProductModel));
        assertEquals("0.523A", text(main, R.id.textViewIdata));
        assertEquals("06.27W", text(main, R.id.textViewWdata));
        assertEquals("12.50V", text(main, R.id.batteryVoltage));
        assertEquals("014.567Wh", text(main, R.id.mWh));

        // Each received frame is a row of the log, as one char per byte.
        RecyclerView log = main.findViewById(R.id.msg_recycler_view);
        int rows = log.getAdapter().getItemCount();
        assertTrue(AppRun.until(() -> log.getAdapter().getItemCount() > rows));
        log.measure(0, 0);
        log.layout(0, 0, 1080, 2000);
        assertEquals("\u0001\u0003\u0004\u00ea\u009e\u0000\u0000",
                ((TextView) log.getChildAt(0).findViewById(R.id.left_message)).getText().toString());

        MenuItem item = ((Toolbar) main.findViewById(R.id.Toolbar)).getMenu().findItem(R.id.action_connect_adress);
        ((Toolbar) main.findViewById(R.id.Toolbar)).getMenu().performIdentifierAction(R.id.action_connect_adress, 0);
        assertEquals(main.getString(R.string.connect), item.getTitle().toString());
        AppRun.run(500);
        int stopped = log.getAdapter().getItemCount();
        AppRun.run(3000);
        assertEquals(stopped, log.getAdapter().getItemCount());
    }

    @Test
    public void statusFieldsFollowTheRegisters() throws Exception {
        MainActivity main = connect(60121, 4, 1, 15, 1, 17, 1, 32, 0);
        AppRun.run(1500);
        // The 12 A model counts current in hundredths.
        assertEquals("RD6012", text(main, R.id.ProductModel));
        assertEquals("00.52A", text(main, R.id.textViewIdata));
        assertEquals("-31℃", text(main, R.id.systemTemper));
        assertEquals(R.drawable.lock_on, image(main, R.id.image_lock));
        assertEquals(R.drawable.cc_on, image(main, R.id.image_ocp));
        assertEquals(R.drawable.battery_off, image(main, R.id.batteryImage));
        assertEquals(R.drawable.normal, image(main, R.id.image_ovp));
        // The power line of the chart plots the power shown, on the same scale.
        main.findViewById(R.id.powerView).performClick();
        AppRun.run(1500);
        List<Entry> power = ReflectionHelpers.<LineData>getField(main.findViewById(R.id.lineChart), "data").dataSets.get(0).entries;
        String shown = text(main, R.id.textViewWdata);
        assertEquals(Float.parseFloat(shown.substring(0, shown.length() - 1)), power.get(power.size() - 1).getY(), 0.005f);
        int[] protections = {R.drawable.ovp_on, R.drawable.ocp_on, R.drawable.otp_on};
        for (int p = 1; p <= 3; p++) {
            device.setRegister(16, p);
            int expected = protections[p - 1];
            assertTrue(AppRun.until(() -> image(main, R.id.image_ovp) == expected));
        }
    }
}
