/*
 * Opens a serial device node through native open and close from the serialportprinter library and
 * wraps the returned descriptor in a pair of streams. The address string holds the path, the baud
 * rate and optional flags and parity, separated by colons. Flags of 1, the default, first make
 * sure the device file is readable and writable, and escalate through su when it is not. Reads
 * poll briefly instead of blocking.
 */
package rego.printlib.printdeviceorganizer.interacion;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SerialPort extends Connection {

	private static native FileDescriptor open(String path, int baudrate, int flags, int parity);
	private static native void close();
	static {
		System.loadLibrary("serialportprinter");	}
	
	@Override
	public final boolean isConnected() {
		return connected;
	}

	@Override
	public final int connect(String address) {
		connected = false;
		// The address form is path:baud[:flags[:parity]], so a path followed only by :9600 gives
		// flags 1 and parity 0.
		String[] params = address.split(":");
		if(params == null) return 0;
		File file = new File(params[0]);
		int baudrate = Integer.parseInt(params[1].trim());
		int flags = 1;
		if(params.length >= 3) flags = Integer.parseInt(params[2].trim());
		int parity = 0;
		if(params.length == 4) parity = Integer.parseInt(params[3].trim());
		
		// The parsed flags only decide whether this permission step runs; open below always
		// receives 0 for flags.
		if(flags == 1) {
			if (!file.canRead() || !file.canWrite()) {
				try {
					Process su = Runtime.getRuntime().exec("/system/bin/su");

					String cmd = "chmod 777 " + file.getAbsolutePath() + "\n" + "exit\n";

					su.getOutputStream().write(cmd.getBytes());
					// A nonzero su exit code, or a file that still lacks access, becomes a
					// SecurityException rather than a 0 return.
					if ((su.waitFor() != 0) || !file.canRead() || !file.canWrite()) {
						throw new SecurityException();
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw new SecurityException();
				}
		    }
		}
		
		FileDescriptor mFd = open(file.getAbsolutePath(), baudrate, 0, parity);
	    // Native open signals failure with null, which leaves connected false.
	    if (mFd == null) {
	    	return 0;
	    }
		input = new FileInputStream(mFd);
        output = new FileOutputStream(mFd);
        connected = true;
		return 1;
	}

	@Override
	public final int disconnect() {
		// close takes no descriptor, so it acts on whatever the native side tracks, and the result
		// is always 1.
		close();
		connected = false;
		return 1;
	}

	@Override
	public final int write(byte[] towrite, int offset, int tolen) {
		if(connected) {
			try {
				output.write(towrite, offset, tolen);
				return tolen;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		return 0;
	}

	@Override
	public final int read(byte[] sbr, int length) {
		int l = 0, av = 0, i = 0;
		
		try {
			while(true) {
				av = input.available();
				// The same polling as the Bluetooth link but with 10 ms waits, so a silent port
				// gives up after about 100 ms. Unlike the Bluetooth link, the partial count is
				// still returned on an IOException.
				if(av == 0 && i < 10) { 
					i++;
					Thread.sleep(10);
					continue;
				}
				if(av != 0) {
					l += input.read(sbr, l, length - l);
					if(l == length) 
						break;
				} else
					break;
			}
		} catch (IOException e) {
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return l;
	}

	@Override
	public final int readAvailable(byte[] sbr) {
		// Always returns 0 without reading.
		return 0;
	}
}
