package com.evnotro.socketassistant;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.support.v7.widget.Toolbar;

import com.evnotro.socketassistant.standin.DeviceStandIn;
import com.evnotro.socketassistant.standin.FirmwareServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): launches it from the manifest's launcher, enters the main screen,
 * connects the device stand-in, polls for a few seconds, then prints each screen's texts and saves
 * screenshots to target/screens. Run with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Port 0 lets the server choose a free port, which getPort reads back after construction.
        FirmwareServerStandIn firmware = new FirmwareServerStandIn(0);
        firmware.start();
        System.setProperty("firmware.host", "http://127.0.0.1:" + firmware.getPort());
        new File("/mnt/sdcard").mkdirs();
        Activity splash = AppRun.launch();
        show("1-splash", splash);
        AppRun.run(3500);
        Activity guide = AppRun.follow(splash);
        show("2-guide", guide);
        android.support.v4.view.ViewPager pager = guide.findViewById(R.id.vp_guide);
        // Jumps straight to the last guide page (count minus one, without smooth scrolling) so the
        // enter button can be clicked next.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        AppRun.run(200);
        guide.findViewById(R.id.btn_enter).performClick();
        Activity again = AppRun.follow(guide);
        AppRun.run(3500);
        Activity main = AppRun.follow(again);
        DeviceStandIn device = AppRun.device(60062);
        Toolbar toolbar = main.findViewById(R.id.Toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_connect_adress, 0);
        AppRun.run(5000);
        show("3-main", main);
        device.close();
        firmware.stop();
        main.finish();
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + name + " (" + activity.getClass().getSimpleName() + ")\n" + AppRun.texts(root));
        // EXACTLY specs force a 1080 by 2200 pixel layout whatever the emulated screen; the layout
        // call then fixes the width and height that size the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
