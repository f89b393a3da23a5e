/*
 * Stand-in for the real power supply, for runs and tests: connects as a TCP client to the app's
 * server and answers its frames from a bank of 16-bit registers. Like the app, it uses no CRC:
 * function 03 (read) and 06 (single write) frames are 6 bytes, function 10 (multiple write)
 * frames are 7 bytes plus the byte count.
 *
 * Registers, as the app decodes them (V in hundredths; A in thousandths for models 60061/60062, else in
 * hundredths): 0 model, 1-2 serial, 3 firmware (hundredths), 4/5 system temperature sign/°C, 6/7
 * sign/°F, 8 voltage set, 9 current set, 10 output voltage, 11 output current, 12-13 power
 * (hundredths of W), 14 input voltage, 15 key lock, 16 protection (0 none, 1 OVP, 2 OCP, 3 OTP),
 * 17 CV/CC, 18 output on, 19 memory group, 32 battery present, 33 battery voltage, 34/35 battery
 * temperature sign/°C, 36/37 sign/°F, 38-39 mAh, 40-41 mWh, 48-53 clock (year, month, day, hour,
 * minute, second), 72 the picker setting, 80+4*n.. memory group n (V, A, OVP, OCP).
 */
package com.evnotro.socketassistant.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.time.LocalDateTime;

public class DeviceStandIn {
    private final int[] registers = new int[128];
    private Socket socket;
    private OutputStream out;

    /**
     * model is the number the app identifies, e.g. 60062 or 60121 (see handleFrame for the numbers it knows).
     */
    public DeviceStandIn(int model) {
        boolean milliAmps = model / 10 == 6006;
        int voltage = 1199;
        int current = milliAmps ? 523 : 52;
        int power = voltage * current / (milliAmps ? 1000 : 100);
        LocalDateTime now = LocalDateTime.now();
        int[][] values = {
                {0, model}, {1, 0}, {2, 12345}, {3, 128},
                {4, 0}, {5, 31}, {6, 0}, {7, 88},
                {8, 1200}, {9, milliAmps ? 1000 : 500}, {10, voltage}, {11, current},
                {12, power >> 16}, {13, power & 0xFFFF}, {14, 2400},
                {15, 0}, {16, 0}, {17, 0}, {18, 1}, {19, 1},
                {32, 1}, {33, 1250}, {34, 0}, {35, 25}, {36, 0}, {37, 77},
                {38, 0}, {39, 1234}, {40, 0}, {41, 14567},
                {48, now.getYear()}, {49, now.getMonthValue()}, {50, now.getDayOfMonth()},
                {51, now.getHour()}, {52, now.getMinute()}, {53, now.getSecond()},
                {72, 4},
        };
        for (int[] v : values) {
            registers[v[0]] = v[1];
        }
        for (int n = 0; n < 10; n++) {
            int base = 80 + 4 * n;
            registers[base] = 500 + 100 * n;
            registers[base + 1] = milliAmps ? 1000 : 100;
            registers[base + 2] = 6200;
            registers[base + 3] = milliAmps ? 6100 : 1250;
        }
    }

    public synchronized int register(int index) {
        return registers[index];
    }

    public synchronized void setRegister(int index, int value) {
        registers[index] = value & 0xFFFF;
    }

    /**
     * Connects to the app and answers its frames on a reader thread until the connection closes.
     */
    public void connect(String host, int port) throws IOException {
        socket = new Socket(host, port);
        socket.setTcpNoDelay(true);
        out = socket.getOutputStream();
        final InputStream in = socket.getInputStream();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    read(in);
                } catch (IOException e) {
                    // Connection closed.
                }
            }
        }, "DeviceStandIn").start();
    }

    private void read(InputStream in) throws IOException {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            pending.write(buffer, 0, n);
            byte[] b = pending.toByteArray();
            int pos = 0;
            while (b.length - pos >= 2) {
                int function = b[pos + 1] & 0xFF;
                if (function != 0x03 && function != 0x06 && function != 0x10) {
                    pos++;
                    continue;
                }
                int length = function == 0x10 ? (b.length - pos >= 7 ? 7 + (b[pos + 6] & 0xFF) : 7) : 6;
                if (b.length - pos < length) {
                    break;
                }
                answer(b, pos);
                pos += length;
            }
            pending.reset();
            pending.write(b, pos, b.length - pos);
        }
    }

    private synchronized void answer(byte[] b, int pos) throws IOException {
        int function = b[pos + 1] & 0xFF;
        int start = word(b, pos + 2);
        int count = word(b, pos + 4);
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write(b[pos]);
        reply.write(function);
        if (function == 0x03) {
            reply.write(count * 2);
            for (int r = start; r < start + count; r++) {
                reply.write(registers[r] >> 8);
                reply.write(registers[r]);
            }
        } else if (function == 0x06) {
            registers[start] = count;
            reply.write(b, pos + 2, 4);
        } else {
            for (int r = 0; r < count; r++) {
                registers[start + r] = word(b, pos + 7 + 2 * r);
            }
            reply.write(b, pos + 2, 4);
        }
        out.write(reply.toByteArray());
        out.flush();
    }

    private static int word(byte[] b, int i) {
        return ((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF);
    }

    public void close() throws IOException {
        socket.close();
    }

    /**
     * Connects to the app at 127.0.0.1:8080 as the model given as the first argument (default
     * 60062) and answers until killed or disconnected.
     */
    public static void main(String[] args) throws IOException {
        new DeviceStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 60062).connect("127.0.0.1", 8080);
    }
}
