/*
 * Checks that creating ConfigTaskManager opens a serial port found under a temporary folder. It
 * must write a 33-byte frame of 0xaa, 31 bytes of 0xff and an XOR checksum, and the test first
 * waits for the log line that marks the exchange as done. The Sdcard helper supplies /sdcard and
 * /sdcard/log, and tearDown destroys the manager and closes RfidTime so the next test starts over.
 */
package com.oblenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.oblenix.bassfunction.ConfigTaskManager;
import com.oblenix.rfidtime.RfidTime;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 29: the MCU clock heartbeat, opened and sent on a timer by ConfigTaskManager. */
@RunWith(RobolectricTestRunner.class)
public class McuHeartbeatTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Sdcard sdcard = new Sdcard();
    private ConfigTaskManager manager;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        sdcard.dir("/sdcard");
        sdcard.dir("/sdcard/log");
        // The serialport.dir property points the port lookup at the temporary folder, where the
        // test creates ttyS0 as a plain file.
        System.setProperty("serialport.dir", tmp.getRoot().getPath());
    }

    @After
    public void tearDown() {
        if (manager != null) {
            manager.destroy();
        }
        RfidTime.getInstance().close();
        System.clearProperty("serialport.dir");
        sdcard.clean();
    }

    /** How many lines of the log files under /sdcard/log hold the text. */
    private static long logged(String text) throws Exception {
        long n = 0;
        // listFiles gives null when the directory is missing, which counts as no log lines.
        File[] logs = new File("/sdcard/log").listFiles();
        for (File f : logs == null ? new File[0] : logs) {
            n += Files.readAllLines(f.toPath(), StandardCharsets.UTF_8).stream().filter(l -> l.contains(text)).count();
        }
        return n;
    }

    @Test
    public void configTaskManagerOpensTheMcuPortAndSendsAHeartbeatFrameWithItsChecksum() throws Exception {
        File port = tmp.newFile("ttyS0");
        Files.write(port.toPath(), new byte[] {(byte) 0xaa, 0x01, (byte) 0xab}); // the board's answer, read once opened
        // Lines logged before the manager starts are counted first, so only a new line ends the
        // wait.
        long before = logged("通讯时间");
        manager = new ConfigTaskManager(RuntimeEnvironment.getApplication());
        // the first run sends at once, waits (up to 3 s) for the board's answer, then logs the time
        for (int i = 0; i < 200 && logged("通讯时间") == before; i++) {
            Thread.sleep(100);
        }
        assertTrue(logged("通讯时间") > before);
        byte[] written = Files.readAllBytes(port.toPath());
        // The answer bytes stay at the start of the file, so the frame that was sent is taken as
        // its last 33 bytes.
        byte[] frame = Arrays.copyOfRange(written, written.length - 33, written.length);
        byte[] expected = new byte[33];
        Arrays.fill(expected, (byte) 0xff);
        expected[0] = (byte) 0xaa;
        expected[32] = 0x55; // 0xaa XOR 31 times 0xff
        assertArrayEquals(expected, frame);
    }
}
