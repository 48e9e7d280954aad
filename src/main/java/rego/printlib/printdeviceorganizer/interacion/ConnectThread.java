/*
 * Runs the blocking TCP connect for a SocketConnection off the calling thread. It parses the
 * connection's address as host:port and, on success, stores the socket and its streams back into
 * that connection. Every failure just ends the thread with connected still false, which the
 * caller's polling loop treats as a timeout.
 */
package rego.printlib.printdeviceorganizer.interacion;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

final class ConnectThread extends Thread {
	private SocketConnection connection;
	
	ConnectThread(SocketConnection conn) {
		connection = conn;
	}
	
	public final void run() {
		String address = connection.address;
		int index = 0;
		InetSocketAddress isa;
		String host, port;
		int portNumber;
		
		connection.connected = false;
		
		try {
			
			// The split is at the first colon: abc:9100 gives host abc and port 9100, while abc:
			// makes parseInt throw a NumberFormatException, which is caught below as an
			// IllegalArgumentException.
			index = address.indexOf(':');
			if(index == -1) return; //statusas neteisingas
			host = address.substring(0, address.indexOf(':'));
			port = address.substring(address.indexOf(':') + 1, address.length());
			portNumber = Integer.parseInt(port);
			
			if(host == null || port == null) return; //statusas neteisingas
	        isa = new InetSocketAddress(host, portNumber);

	        connection.socket = new Socket();
	        // The 5000 ms timeout matches the roughly five seconds that SocketConnection.connect
	        // spends polling.
	        connection.socket.connect(isa, 5000); 
            connection.output = connection.socket.getOutputStream();
            connection.input = connection.socket.getInputStream();

            connection.address = address;
            // Set last, after the socket and streams, so this volatile write publishes them to the
            // thread polling connected.
            connection.connected = true;			
		} catch (SocketException e) {
			return;
		} catch (IndexOutOfBoundsException | IllegalArgumentException e) {
			e.printStackTrace();
			return;
		} catch (UnknownHostException e) {
			return;
		} catch (IOException e) {
			return;
		}
	}
}
