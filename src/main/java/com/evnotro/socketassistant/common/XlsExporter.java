/*
 * Writes the recorded one-second history to an .xls sheet: a header row, then one row per second
 * with date, time, output voltage, output current, output power and input voltage.
 */
package com.evnotro.socketassistant.common;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import java.io.FileOutputStream;
import java.io.IOException;

public class XlsExporter {
    private static final String[] HEADER = {"Date", "Time", "Voltage(V)", "Current(A)", "Power(W)", "Input Voltage(V)"};
    private final String path;
    private FileOutputStream out;
    private HSSFWorkbook workbook;
    private Sheet sheet;

    public XlsExporter(String path) {
        this.path = path;
    }

    /**
     * Opens the file and starts a workbook with the header row.
     */
    public void create() throws IOException {
        out = new FileOutputStream(path);
        workbook = new HSSFWorkbook();
        sheet = workbook.createSheet("Data");
        Row row = sheet.createRow(0);
        for (int i = 0; i < HEADER.length; i++) {
            row.createCell(i).setCellValue(HEADER[i]);
        }
    }

    /**
     * Adds the first count seconds. voltage and inputVoltage are in hundredths of a volt; current
     * is in thousandths of an amp when arrayMode is 0 and in hundredths otherwise.
     */
    public void write(int[] voltage, int[] current, int[] inputVoltage, String[] times, String[] dates,
                      int arrayMode, int count) {
        double currentScale = arrayMode == 0 ? 1000.0 : 100.0;
        for (int i = 0; i < count; i++) {
            double v = voltage[i] / 100.0;
            double a = current[i] / currentScale;
            Row row = sheet.createRow(i + 1);
            row.createCell(0).setCellValue(dates[i]);
            row.createCell(1).setCellValue(times[i]);
            row.createCell(2).setCellValue(v);
            row.createCell(3).setCellValue(a);
            row.createCell(4).setCellValue(Math.round(v * a * 100) / 100.0);
            row.createCell(5).setCellValue(inputVoltage[i] / 100.0);
        }
    }

    /**
     * Saves the workbook to the file and closes it.
     */
    public void close() throws IOException {
        workbook.write(out);
        workbook.close();
        out.close();
    }
}
