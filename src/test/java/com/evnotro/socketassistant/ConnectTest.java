package com.evnotro.socketassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.evnotro.socketassistant.standin.DeviceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Connect: the identify reply names the model, then the poll fills the readings. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    @After
    public void close() throws Exception {
        AppRun.close();
    }

    @Test
    public void connectIdentifiesAndPolls() throws Exception {
        MainActivity main = AppRun.main().get();
        DeviceStandIn device = AppRun.device(60062);
        ((Toolbar) main.findViewById(R.id.Toolbar)).getMenu().performIdentifierAction(R.id.action_connect_adress, 0);
        assertTrue(AppRun.until(() -> ((TextView) main.findViewById(R.id.textViewUdata)).getText().toString().equals("11.99V")));
        assertEquals("RD6006", ((TextView) main.findViewById(R.id.ProductModel)).getText().toString());
    }
}
