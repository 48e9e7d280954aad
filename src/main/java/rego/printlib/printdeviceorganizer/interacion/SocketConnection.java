/*
 * Manages a TCP printer link through two helper threads. ConnectThread performs the connect while
 * connect() polls the volatile connected flag. SocketIoThread then reads from the socket
 * continuously and appends each received chunk to receivedChunks. The read methods drain that list
 * and lock it just as the io thread does, while writes go straight to the socket output through
 * the io thread object. The list only exists after a connect that returned 1, so reads need that
 * connect first.
 */
package rego.printlib.printdeviceorganizer.interacion;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

public final class SocketConnection extends Connection {

	public String address;
	Socket socket;
	ArrayList receivedChunks;
	
	private ConnectThread connectThread;
	private SocketIoThread ioThread;
	
	public SocketConnection() {
		super();
		connected = false;
	}
	
	public final boolean isConnected() {
		return connected;
	}
	
	public final int connect(String address) {
		int i = 0;
		this.address = address;
		connectThread = new ConnectThread(this);
		connectThread.start();
		// 100 polls of 50 ms give about five seconds, in step with the socket's 5000 ms connect
		// timeout.
		while(i < 100) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(connected) {
				// Created before the io thread starts, because that thread locks this list and
				// appends to it.
				receivedChunks = new ArrayList();
				ioThread = new SocketIoThread(this, socket);
				ioThread.start();
				return 1;
			}
			i++;
		}
		
		return 0;
	}
	
	public final int disconnect() {
		int result = 0;
		
		try {
			output.close();
			input.close();
			// Closing the socket also ends the io thread, whose blocked read then fails or sees
			// the end of the stream.
			ioThread.close();
			result = 1;
			address = null;
			connected = false;
		} catch (IOException e) {
			result = 0;
		}
			
		return result;
	}
	
	public final int write(byte[] towrite, int offset, int tolen) {
		
		if(ioThread.write(towrite, offset, tolen))
			return tolen;
		
		return 0;
	}
	
	public final int read(byte[] sbr, int length) {
		int l = 0;
		
		for(int i = 0; i < 50; i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Copying is bounded by sbr.length, not length, so one pass can return more than was
			// asked. With length 4, a 16-byte sbr and queued chunks of 3 and 5 bytes, both chunks
			// are drained and 8 is returned.
			synchronized (receivedChunks) {
				if(!receivedChunks.isEmpty()) {
					for(int j = 0; j < receivedChunks.size(); j++) {
						byte[] part = (byte[])receivedChunks.get(j);
						
						int k = 0;
						for(; k < part.length && l < sbr.length; k++)
							sbr[l++] = part[k];
						// what the buffer can't hold stays for the next read
						if(k < part.length) {
							receivedChunks.set(j, Arrays.copyOfRange(part, k, part.length));
							break;
						}
						receivedChunks.remove(j);
						// Stepping back after remove keeps j on the chunk that slid into this
						// slot.
						j--;
					}
					if(l >= length)
						return l;
				}
			}
		}				
		
		// After about five seconds, whatever was gathered is returned even when it falls short of
		// length.
		return l;
	}

	public final int readAvailable(byte[] sbr) {
		// Unlike read, this never waits: it drains at once whatever the io thread has queued, up
		// to sbr.length.
		int j = 0, i = 0;
		
		synchronized (receivedChunks) {
			if(receivedChunks.isEmpty()) {
				return i;
			} else {
				for(j = 0; j < receivedChunks.size(); j++) {
					byte[] part = (byte[])receivedChunks.get(j);
					
					int k = 0;
					for(; k < part.length && i < sbr.length; k++)
						sbr[i++] = part[k];
					if(k < part.length) {
						receivedChunks.set(j, Arrays.copyOfRange(part, k, part.length));
						break;
					}
					receivedChunks.remove(j);
					j--;
				}
			}	
		}

		return i;
	}
}
