/*
 * Opens an RFCOMM socket to an already bonded Bluetooth device, chosen by its name or hardware
 * address, and exposes the socket's streams through the Connection read and write methods. The
 * default adapter is fetched once into a static field that the constructor fills, so connect can
 * only find a device after a BluetoothConnection has been built. The connected flag decides
 * whether connect and disconnect do anything. read and readAvailable poll available() rather than
 * block, so a silent device ends a call after about a second instead of hanging it.
 */
package rego.printlib.printdeviceorganizer.interacion;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public final class BluetoothConnection extends Connection {

	private static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	private BluetoothDevice device = null;
	private BluetoothSocket socket = null;
	
	/**
	 * Shared by every instance and filled lazily by isAdapterEnabled; it stays null on a device
	 * without Bluetooth.
	 */
	private static BluetoothAdapter adapter = null;
	
	public BluetoothConnection() {
		super();
		connected = false;
		// Called only to cache the default adapter; the enabled result is ignored here.
		isAdapterEnabled();
	}
	
	@Override
	public final boolean isConnected() {
		return connected;
	}
	
	private static boolean isAdapterEnabled() {
		if(adapter == null) adapter = BluetoothAdapter.getDefaultAdapter();
		if(adapter == null || !adapter.isEnabled()) return false;
		return true;		
	}

	@Override
	public final int connect(String address) {
		int result = 0;
		
		// A second connect while connected returns success without touching the existing socket.
		if(connected) return 1;  // sukibusiam connectiniu ne kartu, dar neatsijungus, ne gerai
		try {
			Set<BluetoothDevice> pairedDevices;
			String deviceAddress = null;
			if (adapter != null) {
				pairedDevices = adapter.getBondedDevices();
				
				if (pairedDevices.size() > 0) {
		            for (BluetoothDevice dev : pairedDevices) {
		            	// Matching ignores case and accepts either the bonded name or the address,
		            	// and the first match wins, so two devices with the same name resolve to
		            	// whichever the set yields first.
		            	if(dev.getName().equalsIgnoreCase(address) || dev.getAddress().equalsIgnoreCase(address)) {
		            		deviceAddress = dev.getAddress();
		            		break;
		            	}
		            }
		        }
			}
			
			// A missing device or a disabled adapter ends up in the empty catch below, which
			// leaves result at 0.
			if(deviceAddress == null) throw new IOException();
			if(!isAdapterEnabled()) throw new IOException();
			device = adapter.getRemoteDevice(deviceAddress);
			socket = device.createRfcommSocketToServiceRecord(sppUuid);
			result = 1;
		} catch (IllegalArgumentException e) {
		} catch (IOException e) {
		} finally {
			// Runs on every path, before the blocking connect attempt below.
			if(adapter != null) adapter.cancelDiscovery();
			if(result == 1) {
				try {
					socket.connect();
					input = socket.getInputStream();
					output = socket.getOutputStream();
					connected = true;
				} catch (IOException e) {
					// A failed connect turns result back to 0 and closes the half-open socket, so
					// connected stays false.
					result = 0;
					try {
						socket.close();
					} catch (IOException e2) {
					}
				}
			}
		}
		return result;		
	}

	@Override
	public final int disconnect() {
		// Returns 1 even when nothing was connected, and 0 only when close throws, in which case
		// connected stays true.
		int result = 1;
		try {
			if(connected) {
				socket.close();
				connected = false;
			}
		} catch (IOException e) {
			result = 0;
		}
		return result;
	}

	@Override
	public final int write(byte[] towrite, int offset, int tolen) {
		int result = 0;
		try {
			output.write(towrite, offset, tolen);
			result = tolen;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public final int read(byte[] sbr, int length) {
		int l = 0, av = 0, i = 0, readed = 0;
		try {
			while(true) {
				av = input.available();
				// The idle counter i is never reset, so at most ten 100 ms waits are spent in
				// total. For length 8, if 5 bytes arrive after 3 waits and then nothing more, the
				// loop waits 7 more times and returns 5.
				if(av == 0 && i < 10) {
					i++;
					Thread.sleep(100);
					continue;
				}
				if(av != 0) {
					readed = input.read(sbr, l, length - l);
					l += readed;
					if(l == length)
						return l;
				} else
					return l;
			}
		} catch (IOException e) {
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Reached only on an exception, so bytes already copied into sbr are reported as 0.
		return 0;
	}

	@Override
	public final int readAvailable(byte[] sbr) {
		int l = 0, av = 0, i = 0;
		try {
			while(true) {
				av = input.available();
				// Waits up to about one second for the first bytes, then does a single read of
				// whatever fits in sbr.
				if(av == 0 && i < 10) { 
					i++;
					Thread.sleep(100);
					continue;
				}
				if(av != 0) {
					l = input.read(sbr, 0, sbr.length);
					break;
				} else
					return 0;
			}
		} catch (IOException e) {
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return l;
	}
	
	public static ArrayList listPairedDevices() {
		BluetoothAdapter adpt;
		adpt = BluetoothAdapter.getDefaultAdapter();
		ArrayList pairedDevices = new ArrayList();
		if(adpt != null) {
			for (BluetoothDevice e : adpt.getBondedDevices()) {
				// Each entry is one string of the form name,address; so callers must split it
				// themselves.
				pairedDevices.add(e.getName() + "," + e.getAddress() + ";");
			}
		}
		return pairedDevices;
	}

}
