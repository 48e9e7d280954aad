/*
 * Common base for the Bluetooth, serial and TCP printer links. Subclasses fill input and output
 * when connecting, and connected is volatile because a background thread may set it.
 */
package rego.printlib.printdeviceorganizer.interacion;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class Connection {
	
	protected volatile boolean connected;
	protected InputStream input;
	protected OutputStream output;
	
	public abstract boolean isConnected();
	
	public abstract int connect(String address);

	public abstract int disconnect();

	public abstract int write(byte[] towrite, int offset, int tolen);

	public abstract int read(byte[] sbr, int length);

	public abstract int readAvailable(byte[] sbr);
}
