/*
 * Checks the export behind the toolbar's info item. With a device connected, it writes an .xls
 * file under /mnt/sdcard and starts a chooser that wraps a view intent. With no connection, or
 * when the path cannot be written, it only shows a toast. The sheet is read back with Apache POI.
 * Both tests share file, which close deletes after each run.
 */
package com.evnotro.socketassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

/** Export: the info item writes the recorded seconds to /mnt/sdcard/<model>.xls and opens it. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    /**
     * Export path expected for the device created in connected; it is deleted before and after the
     * test so no earlier sheet is read.
     */
    private final File file = new File("/mnt/sdcard/RD6006.xls");

    @After
    public void close() throws Exception {
        AppRun.close();
        // Also removes the empty folder that exportGuards creates at this path.
        file.delete();
    }

    private MainActivity connected() throws Exception {
        MainActivity main = AppRun.main().get();
        AppRun.device(60062);
        AppRun.connect(main);
        // Three seconds of running lets readings be recorded, so the sheet can hold at least two
        // data rows below the header.
        AppRun.run(3000);
        return main;
    }

    private static Toolbar toolbar(MainActivity main) {
        return main.findViewById(R.id.Toolbar);
    }

    @Test
    public void exportWritesSheetAndOpensViewer() throws Exception {
        // The folder must exist on the host file system for the export to write there.
        new File("/mnt/sdcard").mkdirs();
        file.delete();
        MainActivity main = connected();
        toolbar(main).getMenu().performIdentifierAction(R.id.info, 0);
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(file))) {
            Sheet sheet = book.getSheetAt(0);
            assertEquals("Voltage(V)", sheet.getRow(0).getCell(2).getStringCellValue());
            assertTrue(sheet.getLastRowNum() >= 2);
            Row row = sheet.getRow(1);
            // Column 0 holds a date as yyyy-MM-dd text and columns 2 to 5 hold numbers; column 4
            // equals column 2 times column 3 (11.99 × 0.523 ≈ 6.27).
            assertTrue(row.getCell(0).getStringCellValue().matches("\\d{4}-\\d\\d-\\d\\d"));
            assertEquals(11.99, row.getCell(2).getNumericCellValue(), 0.001);
            assertEquals(0.523, row.getCell(3).getNumericCellValue(), 0.0001);
            assertEquals(6.27, row.getCell(4).getNumericCellValue(), 0.001);
            assertEquals(24.0, row.getCell(5).getNumericCellValue(), 0.001);
        }
        // The started intent is a chooser, and the view intent it offers sits in EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.ms-excel", view.getType());
        // The file is shared through the fileprovider authority under its root path, so the
        // absolute path follows /root.
        assertEquals("content://com.evnotro.socketassistant.fileprovider/root/mnt/sdcard/RD6006.xls",
                view.getData().toString());
    }

    @Test
    public void exportGuards() throws Exception {
        MainActivity main = AppRun.main().get();
        toolbar(main).getMenu().performIdentifierAction(R.id.info, 0);
        // With no connection the export stops at a toast and starts no activity.
        assertEquals(main.getString(R.string.connected), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(main).getNextStartedActivity() == null);
        AppRun.close();

        // A folder where the sheet should go makes the write fail.
        assertTrue(file.mkdirs());
        // main is reassigned because AppRun.close was called above.
        main = connected();
        toolbar(main).getMenu().performIdentifierAction(R.id.info, 0);
        assertEquals(main.getString(R.string.storage_permissions), ShadowToast.getTextOfLatestToast());
    }
}
