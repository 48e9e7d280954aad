/*
 * Background reader for a SocketConnection. It blocks on the socket input and copies each nonempty
 * read into a fresh array, which it appends to the connection's receivedChunks while holding that
 * list's lock. It stops when the stream ends or fails. Writes and close run on the caller's thread
 * against the same socket, and closing the socket is what stops the read loop.
 */
package rego.printlib.printdeviceorganizer.interacion;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

final class SocketIoThread extends Thread {
	
	private SocketConnection sc;
	private InputStream input;
	private OutputStream output;
	private final Socket socket;
	
	public SocketIoThread(SocketConnection sc, Socket socket) {
		this.sc = sc;
		input = null;
		output = null;
		this.socket = socket;

		try {
			input = socket.getInputStream();
			output = socket.getOutputStream();
		} catch (IOException e) {
			Log.e("PRINTLIB", "temp sockets not created", e);
		}
		
	}
	
	@Override
	public final void run() {
		byte[] buffer = new byte[1024];
		byte[] part;
		int bytes = 0;
        // Keep listening to the InputStream while connected
        while (true) {
            try {
                // Read from the InputStream
                bytes = input.read(buffer);
                // -1 means the peer closed the stream, which ends the thread.
                if(bytes == -1) break;
                if(bytes > 0) {
	               
	                synchronized (sc.receivedChunks) {
	                	// A fresh array is needed because the next read reuses buffer; a 300-byte
	                	// read becomes one 300-byte chunk.
	                	part = new byte[bytes];
	                	
	                	for(int i = 0; i < bytes; i++)
	                		part[i] = buffer[i];
	                	
	                    sc.receivedChunks.add(part);
	                }
                }
                
            } catch (IOException e) {
                Log.e("PRINTLIB", "disconnected", e);
                break;
            }
        }
	}
	
	/**
	 * Returns false instead of throwing when the write fails, and SocketConnection.write maps that
	 * to 0.
	 */
	public final boolean write(byte[] sbr, int offset, int length) {
		boolean result = false;
        try {
        	output.write(sbr, offset, length);
        	result = true;
        } catch (IOException e) {
            Log.e("PRINTLIB", "Exception during write", e);
        }
        return result;
    }
	
	public final void close() {
        try {
        	socket.close();
        } catch (IOException e) {
            Log.e("PRINTLIB", "close() of connect socket failed", e);
        }
    }
}
