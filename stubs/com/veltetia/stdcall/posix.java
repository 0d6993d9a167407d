/*
 * Stand-in for the MCU board's native library (com.veltetia.stdcall.posix, /dev/McuCom): a plain
 * device that accepts every call and keeps what it was told, so that a run can see the power-on
 * and power-off times that were set. It opens no device.
 */
package com.veltetia.stdcall;

public class posix {

    /** The last poweronoff call's arguments, in the order given; null before the first call. */
    public static byte[] powerOnOff;
    public static boolean watchdog;
    public static int watchdogFeeds;
    private static int nextFd = 3;

    public static synchronized int open(String path, int flags, int mode) {
        return nextFd++;
    }

    public static int close(int fd) {
        return 0;
    }

    public static synchronized int poweronoff(byte onHour, byte onMinute, byte offHour, byte offMinute, byte mode, int fd) {
        powerOnOff = new byte[] {onHour, onMinute, offHour, offMinute, mode};
        return 0;
    }

    public static synchronized int watchdogenable(byte enable, int fd) {
        watchdog = enable != 0;
        return 0;
    }

    public static synchronized int watchdogfeed(int fd) {
        watchdogFeeds++;
        return 0;
    }

    public static char getfwver(int fd) {
        return '\u00a1';
    }
}
