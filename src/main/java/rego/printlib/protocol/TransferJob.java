/*
 * Holds what every job shares: the constructor joins the list's chunks into one array in list
 * order, records their total as length, then empties the caller's list, so that list cannot be
 * reused. Subclasses implement run against connection.
 */
package rego.printlib.protocol;

import java.util.ArrayList;

import rego.printlib.printdeviceorganizer.interacion.Connection;

public abstract class TransferJob {
    protected Connection connection;
    protected byte[] data;
    protected int length;

    TransferJob(Connection connection, ArrayList<byte[]> data) {
        this.connection = connection;
        this.length = 0;

        for (byte[] bytes : data) {
            this.length = bytes.length + this.length;
        }

        int counter = 0;

        this.data = new byte[this.length];

        for (byte[] bytes : data) {
            for (int j = 0; j < bytes.length; j++) {
                this.data[counter++] = bytes[j];
            }
        }

        data.removeAll(data);
        data.clear();
    }

    public abstract int run(int cReadCount);
}
