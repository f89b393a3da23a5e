/*
 * Walks the screens around MainActivity with Robolectric: the first-open guide and the splash, the
 * wake lock that main holds, the language picker that restarts main, the address dialog, the about
 * screen and the double back press that exits. AppRun.launch or AppRun.main starts the app,
 * AppRun.follow opens the activity each step started, and nav taps drawer entries. Saved state is
 * checked through the setting preferences and PreferenceHelper.
 */
package com.evnotro.socketassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotro.socketassistant.util.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** The screens around the main one: splash and guide, language, drawer entries and back to exit. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @After
    public void close() throws Exception {
        AppRun.close();
    }

    @Test
    public void firstOpenShowsGuideThenLaterOpensGoStraightToMain() throws Exception {
        // On first launch the entry activity finishes at once and hands over to
        // WelcomeGuideActivity.
        Activity first = AppRun.launch();
        assertTrue(first.isFinishing());
        Activity guide = AppRun.follow(first);
        assertEquals(WelcomeGuideActivity.class, guide.getClass());
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        // Jumps straight to the last guide page, where btn_enter is tapped.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        guide.findViewById(R.id.btn_enter).performClick();
        // Entering clears first_open, which is why the second launch below skips the guide.
        assertFalse(PreferenceHelper.getBoolean(guide, "first_open", true));
        Activity splash = AppRun.follow(guide);
        assertEquals(WelcomeActivity.class, splash.getClass());
        // 3.5 s of running covers the splash before MainActivity is started.
        AppRun.run(3500);
        assertEquals(MainActivity.class, AppRun.follow(splash).getClass());

        Activity again = AppRun.launch();
        // With first_open false, the entry activity stays open and starts MainActivity after the
        // same wait.
        assertFalse(again.isFinishing());
        AppRun.run(3500);
        assertEquals(MainActivity.class, AppRun.follow(again).getClass());
    }

    @Test
    public void mainHoldsTheProximityLockUntilDestroyed() throws Exception {
        ActivityController<MainActivity> main = AppRun.main();
        // Creating main acquires a wake lock; the latest one is taken as the proximity lock, and
        // destroy must release it.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        main.destroy();
        assertFalse(lock.isHeld());
    }

    @Test
    public void languagePickRestartsMainInThatLanguage() throws Exception {
        MainActivity main = AppRun.main().get();
        nav(main, R.id.nav_laguage);
        Activity language = AppRun.follow(main);
        ListView list = language.findViewById(R.id.language_list);
        // Item 0 is the language whose connect title reads 连接.
        list.performItemClick(null, 0, 0);
        assertTrue(language.isFinishing());
        // peek, rather than get, leaves the intent for AppRun.follow; FLAG_ACTIVITY_CLEAR_TASK
        // makes the restart replace the old task.
        Intent next = shadowOf(language).peekNextStartedActivity();
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        Activity restarted = AppRun.follow(language);
        assertEquals("连接", ((Toolbar) restarted.findViewById(R.id.Toolbar)).getMenu()
                .findItem(R.id.action_connect_adress).getTitle().toString());
    }

    @Test
    public void addressDialogSavesOnlyAddressesFrom1To255() throws Exception {
        MainActivity main = AppRun.main().get();
        // A valid address is stored, and enterAddress pads it to two digits, so 7 reads back as
        // 07.
        assertEquals("07", enterAddress(main, "7"));
        assertFalse(main.getString(R.string.overAddress).equals(ShadowToast.getTextOfLatestToast()));
        // 300 is over 255, so the toast shows and the stored value stays 7.
        assertEquals("07", enterAddress(main, "300"));
        assertEquals(main.getString(R.string.overAddress), ShadowToast.getTextOfLatestToast());
    }

    private static String enterAddress(MainActivity main, String text) throws InterruptedException {
        nav(main, R.id.nav_address);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's EditText is reached as the first child of the appcompat custom frame.
        EditText input = (EditText) ((FrameLayout) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        input.setText(text);
        // button1 is the positive button.
        dialog.findViewById(android.R.id.button1).performClick();
        AppRun.run(50);
        String saved = main.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("slaveAddress", null);
        // Null means nothing was saved; otherwise the stored text is parsed and padded, so a
        // stored value that is not a number would throw here.
        return saved == null ? null : String.format("%02d", Integer.parseInt(saved));
    }

    @Test
    public void aboutOpensFromTheDrawer() throws Exception {
        MainActivity main = AppRun.main().get();
        nav(main, R.id.nav_about);
        Activity about = AppRun.follow(main);
        assertEquals(AboutActivity.class, about.getClass());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void backTwiceExitsButOnceOnlyWarns() throws Exception {
        MainActivity main = AppRun.main().get();
        // The first back press only shows the warning.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.Press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Waiting 2.5 s lets the warning window pass, so this press counts as a first press again
        // and only warns.
        Thread.sleep(2500);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // System.exit would end the test JVM, so this SecurityManager turns checkExit into an
        // exception that carries the status. checkPermission is left empty so installing the
        // manager blocks nothing else.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Reached only if no exit happened.
            throw new AssertionError("the second back did not exit");
        } catch (SecurityException exited) {
            assertEquals("exit 0", exited.getMessage());
        } finally {
            // The previous manager is put back even when the assertion fails.
            System.setSecurityManager(before);
        }
        // The activity is marked as finishing before the exit call.
        assertTrue(main.isFinishing());
    }

    /**
     * Taps a drawer entry by its menu id; other tests in the package use it too.
     */
    static void nav(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }
}
