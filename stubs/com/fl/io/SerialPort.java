/*
 * Stand-in for the vendor serial-port library (com.fl.io.SerialPort): not the device driver.
 * It opens the device file as a read/write stream pair. The system property "serialport.dir"
 * points the /dev paths at files in another folder (/dev/ttyS2 -> <dir>/ttyS2), so that a FIFO
 * there can feed card frames and a plain file can take the commands written to a port.
 */
package com.fl.io;

import com.oblenix.util.SharePreferenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class SerialPort {

    private final RandomAccessFile mFile;
    private final FileInputStream mFileInputStream;
    private final FileOutputStream mFileOutputStream;

    /**
     * Only the device's file name is used, and baudrate, flags and sp are ignored, so no line
     * speed is set, unlike a serial port driver.
     */
    public SerialPort(File device, int baudrate, int flags, SharePreferenceUtil sp) throws IOException {
        String dir = System.getProperty("serialport.dir");
        File file = dir == null ? device : new File(dir, device.getName());
        if (!file.exists()) {
            throw new IOException("no serial device " + file);
        }
        // read/write, so that opening a FIFO does not wait for a writer
        mFile = new RandomAccessFile(file, "rw");
        mFileInputStream = new FileInputStream(mFile.getFD());
        mFileOutputStream = new FileOutputStream(mFile.getFD());
    }

    public InputStream getInputStream() {
        return mFileInputStream;
    }

    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }

    public void close() throws IOException {
        mFile.close();
    }
}
