/*
 * Moves printer bytes over the Android USB host API. connect picks the first attached device that
 * SupportedDevices accepts, opens it, claims one interface and keeps an IN and an OUT endpoint.
 * write, read and readAvailable all use that shared connection and those endpoints, so connect
 * must succeed before they are called. disconnect releases every interface of the kept device and
 * closes the connection.
 */
package rego.printlib.printdeviceorganizer.interacion;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.HashMap;
import java.util.Iterator;

import rego.printlib.printdeviceorganizer.printing.PrinterAdapter;

public final class UsbPrinterTransport extends Connection {
    private UsbManager usbManager = null;
    private UsbDevice device = null;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;
    /**
     * Passed to claimInterface so Android detaches any kernel driver that holds the interface.
     */
    private boolean forceClaim = true;
    /**
     * Set only by a successful openDevice in connect and kept afterwards for transfers and
     * disconnect.
     */
    private UsbDeviceConnection connection;

    @Override
    public final boolean isConnected() {
        return connected;
    }

    @Override
    public final int connect(String address) {
        boolean deviceFound = false;

        usbManager = (UsbManager) PrinterAdapter.AppContext.getSystemService(Context.USB_SERVICE);
        // 0 means no connection, and connect returns 1 only after a device was opened.
        if (usbManager == null) return 0;

        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

        if (!(deviceList.isEmpty())) {
            Iterator<UsbDevice> iterator = deviceList.values().iterator();
            while (iterator.hasNext()) {
                UsbDevice l_device = iterator.next();

                // The search stops at the first supported device, so with several attached the
                // choice follows the map's iteration order.
                if (SupportedDevices.isSupported(l_device.getVendorId(), l_device.getProductId())) {
                    deviceFound = true;
                    device = l_device;
                    break;
                }
            }
        }

        if (!deviceFound) {
            return 0;
        }

        boolean _connected = false;
        // Without permission no request is made and 0 is returned.
        if (usbManager.hasPermission(device)) {
            if (device != null) {
                for (int i = 0; i < device.getInterfaceCount(); i++) {
                    UsbInterface iface = device.getInterface(i);
                    // A later endpoint of the same direction overwrites an earlier one, and an
                    // interface lacking a direction keeps the endpoint found on a previous
                    // interface.
                    for(int j=0; j<iface.getEndpointCount(); j++) {
                        UsbEndpoint endpoint = iface.getEndpoint(j);
                        if(endpoint.getDirection() == UsbConstants.USB_DIR_IN)
                            inEndpoint = endpoint;
                        else if(endpoint.getDirection() == UsbConstants.USB_DIR_OUT)
                            outEndpoint = endpoint;
                    }
                    // If opening fails, the loop moves on to the next interface and tries again.
                    connection = usbManager.openDevice(device);
                    if (connection != null) {
                        connection.claimInterface(iface, forceClaim);
                        connected = true;
                        _connected = true;
                        break;
                    }
                }
            }
            connected = _connected;
            return (_connected ? 1 : 0);

        }
        return (_connected? 1: 0);
    }

    @Override
    public final int disconnect() {
        // The flag is cleared on every path, and interfaces are released and the connection closed
        // only if one was open; both paths return 1.
        boolean wasConnected = connected;
        connected = false;
        if(connection!=null && wasConnected){
            for(int i = 0; i< device.getInterfaceCount(); i++) {
                UsbInterface iface = device.getInterface(i);
                connection.releaseInterface(iface);
            }

            connection.close();
            connected = false;
            return 1;
        }
        return 1;
    }

    // Sends the data in bulk transfers of at most 50 bytes; returns the position reached in the buffer.
    @Override
    public final int write(byte[] buffer, int offset, int count) {
        // i is the absolute position in buffer and count2 the bytes still unsent; for example
        // offset 10 and count 120 send 50, 50 and 20 bytes and return 130.
        int i = offset;
        int j = 0;
        int count2 = count;
        while (true) {
            int maxSize = count2 > 50 ? 50 : count2;
            byte[] dataBuffer = new byte[maxSize];
            for (int ii = i; ii < i + maxSize; ii++) {
                dataBuffer[ii - i] = buffer[ii];
            }

            // A short transfer advances i only by rc, so the next chunk starts at the first unsent
            // byte.
            int rc = connection.bulkTransfer(outEndpoint, dataBuffer, maxSize, 1000);

            if (rc > 0) {
                i += rc;
            } else {
                // A zero or negative result ends the loop early, so callers compare the result
                // with offset plus count.
                return i;
            }

            count2 -= rc;
            if (count2 == 0) {
                return i;
            }
        }
    }

    // Issues a vendor control request, then reads until the requested length is reached or a transfer fails.
    @Override
    public final int read(byte[] buffer, int length) {
        byte[] deviceData = new byte[length];
        int reading = 0;
        int finalRead = 0;
        // The reply to this request is written into buffer and later overwritten by the bulk data,
        // and rc is not checked.
        int rc = connection.controlTransfer(192, 3, length, 0, buffer, length, 1000);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e3) {
            e3.printStackTrace();
        }
        while (true) {
            // Each read fills deviceData from index 0, asks only for the bytes still missing, and
            // is copied into buffer at finalRead; for example length 8 read as 5 then 3 gives 8.
            rc = connection.bulkTransfer(inEndpoint, deviceData, length - finalRead, 1000);
            if (rc != -1) {
                int count = 0;
                for (int i = finalRead; i < finalRead + rc; i++) {
                    buffer[i] = deviceData[count];
                    count++;
                }
                finalRead += rc;
                if (finalRead == length) {
                    break;
                }
            } else {
                break;
            }
        }
        return finalRead;
    }

    @Override
    public final int readAvailable(byte[] buffer) {
        byte[] deviceData = new byte[buffer.length];
        int rc = connection.controlTransfer(192, 3, buffer.length, 0, buffer, buffer.length, 1000);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e3) {
            e3.printStackTrace();
        }
        // Only one bulk read is made; a negative rc skips the copy and is returned unchanged.
        rc = connection.bulkTransfer(inEndpoint, deviceData, deviceData.length, 1000);
        for (int i = 0; i < rc; i++) {
            buffer[i] = deviceData[i];
        }
        return rc;
    }

}
