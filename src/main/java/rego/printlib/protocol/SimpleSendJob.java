/*
 * Writes the whole joined buffer in one call when connected and returns the write's count, or 2
 * when disconnected; the argument is ignored.
 */
package rego.printlib.protocol;

import java.util.ArrayList;

import rego.printlib.printdeviceorganizer.interacion.Connection;

public final class SimpleSendJob extends TransferJob {

    public SimpleSendJob(Connection connection, ArrayList<byte[]> data) {
        super(connection, data);
    }

    @Override
    public final int run(int cReadCount)
    {
        if (this.connection.isConnected())
            return this.connection.write(this.data, 0, this.data.length);

        return 2;
    }
}
