/*
 * Checks how MainActivity reacts to connectivity changes faked through Robolectric shadows. The
 * network helper swaps the active NetworkInfo and sends CONNECTIVITY_ACTION. The test then checks
 * the banner's visibility and text, and whether the drawer's ESP entry opens EsptouchActivity or
 * only shows a toast. It also checks that the drawer header shows the phone model and the Wi-Fi
 * address.
 */
package com.evnotro.socketassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.evnotro.socketassistant.esptouch.EsptouchActivity;
import com.evnotro.socketassistant.internet.InterAlertActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/** The network banner, the drawer's ESP entry that needs a network, and the phone's Wi-Fi address. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    @After
    public void close() throws Exception {
        AppRun.close();
    }

    @Test
    public void bannerFollowsConnectivityAndGuardsEsp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The shadow Wi-Fi address is set before AppRun.main, so it is in place when the header is
        // filled.
        wifi.setInetAddress(InetAddress.getByName("192.168.4.7"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        MainActivity main = AppRun.main().get();
        View header = ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        // Model and address are separated by two spaces.
        assertEquals(android.os.Build.MODEL + "  192.168.4.7", ((TextView) header.findViewById(R.id.head_local_ip)).getText().toString());
        TextView banner = main.findViewById(R.id.interStatus);
        assertEquals(View.GONE, banner.getVisibility());

        // With the network down the banner shows, the ESP entry starts nothing and toasts the same
        // alert, and tapping the banner opens InterAlertActivity.
        network(app, false);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(main.getString(R.string.InterStatusAlert), banner.getText().toString());
        ScreensTest.nav(main, R.id.nav_esp);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.InterStatusAlert), ShadowToast.getTextOfLatestToast());
        banner.performClick();
        assertEquals(InterAlertActivity.class, AppRun.follow(main).getClass());

        // Restoring the network hides the banner and lets the ESP entry open EsptouchActivity.
        network(app, true);
        assertEquals(View.GONE, banner.getVisibility());
        ScreensTest.nav(main, R.id.nav_esp);
        assertEquals(EsptouchActivity.class, AppRun.follow(main).getClass());
    }

    private static void network(Context app, boolean up) throws InterruptedException {
        // The arguments are state, type, subtype 0, available, and connected, which follows up.
        NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, up);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // The broadcast tells registered receivers to read the active network again; the 50 ms run
        // lets them handle it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.run(50);
    }
}
