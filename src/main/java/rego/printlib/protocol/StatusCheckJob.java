/*
 * Sends the joined data as one checksummed frame after a status handshake with the printer. run
 * can first request and read a status (frame mode 4) and a flag, then announces the transfer with
 * a mode-1 frame carrying this.length and the current time. Only an accepted state lets it write a
 * 16-byte frame head followed by the raw payload, after which it reads status replies until one
 * reports completion. Every reply passes through receiveReply, which parses frames from the shared
 * replyBuffer.
 */
package rego.printlib.protocol;

import java.util.ArrayList;
import java.util.Date;

import rego.printlib.printdeviceorganizer.interacion.Connection;

public final class StatusCheckJob extends TransferJob {

    private byte[] replyBuffer = new byte[64];

    private byte[] receiveReply() {
        byte[] rVal = null;

        int n = 0;
        int count;

        // parsePacket reports failure with null rather than throwing, so the loop ends after the
        // first nonzero read and the result may be null; callers treat null as failure.
        while ((count = this.connection.read(this.replyBuffer, n)) != 0) {
            n += count;
            try {
                rVal = PacketCodec.parsePacket(replyBuffer, n);
                break;
            } catch (Exception e) {
            }

            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return rVal;
    }

    private int queryDeviceState(int startPage) {
        int rVal = 0;

        byte[] command = new byte[11];
        // Bytes 0-3 carry the value little-endian; run passes this.length here.
        command[0] = (byte)startPage;
        command[1] = (byte)(startPage >> 8);
        command[2] = (byte)(startPage >> 16);
        command[3] = (byte)(startPage >>> 24);

        Date d = new Date(System.currentTimeMillis());

        // These are java.util.Date getters: getYear counts from 1900, getMonth is 0-based and
        // getDay is the day of the week. getSeconds stays within 0-61, so byte 10 is always 0.
        command[4] = (byte)d.getYear();
        command[5] = (byte)d.getMonth();
        command[6] = (byte)d.getDay();
        command[7] = (byte)d.getHours();
        command[8] = (byte)d.getMinutes();
        command[9] = (byte)d.getSeconds();
        command[10] = (byte)(d.getSeconds() >> 8);

        byte[] query = PacketCodec.buildPacket((byte)0x01, command.length, 0x00, command);
        if (this.connection.write(query, 0, query.length) != query.length)
            return 0;

        if ((query = receiveReply()) == null)
            return 0;

        // The first payload byte 0-3 maps to 1-4; any other byte, a short write or a null reply
        // gives 0.
        switch (query[0]) {
            case 0:
                rVal = 1;
                break;
            case 1:
                rVal = 2;
                break;
            case 2:
                rVal = 3;
                break;
            case 3:
                rVal = 4;
                break;
            default:
                rVal = 0;
                break;
        }

        return rVal;
    }

    private int queryDeviceFlag(int startPage) {
        int rVal = 0;

        byte[] command = new byte[1];
        command[0] = 0;

        // Sends a one-byte zero payload. Reply byte 0 maps to 2 and 1 maps to 1; anything else and
        // any failure gives 0.
        byte[] query = PacketCodec.buildPacket((byte)0x01, command.length, 0x00, command);
        if (this.connection.write(query, 0, query.length) != query.length)
            return 0;

        if ((query = receiveReply()) == null)
            return 0;

        switch (query[0]) {
            case 0:
                rVal = 2;
                break;
            case 1:
                rVal = 1;
                break;
            default:
                rVal = 0;
                break;
        }

        return rVal;
    }

    private int readStatus(boolean startPage) {

        int rVal = 0;

        // With false no request is sent and only the next reply is read, which run relies on while
        // polling after the payload.
        if (startPage) {
            byte[] command = PacketCodec.buildPacket((byte)0x04, 0, 0x00, null);
            if ((rVal = this.connection.write(command, 0, command.length)) != command.length)
                return 0;
        }

        byte[] query;
        if ((query = receiveReply()) == null)
            return 0;

        switch (query[0]) {
            case 0:
                rVal = 1;
                break;
            case 1:
                rVal = 2;
                break;
            case 2:
                rVal = 3;
                break;
            case 3:
                rVal = 4;
                break;
            default:
                rVal = 0;
                break;
        }

        return rVal;
    }

    public StatusCheckJob(Connection connection, ArrayList<byte[]> data) {
        super(connection, data);
    }

    /**
     * Returns 0 for refusal or failure, including a short header or payload write, this.length
     * on final status 4, otherwise 0.
     */
    @Override
    public final int run(int cReadCount) {
        int rVal = 0;

        // A nonzero argument adds a status check: 1 proceeds, 0 fails, and 2-4 proceed only if the
        // flag query returns 2.
        if (cReadCount != 0) {
            rVal = readStatus(true);
            switch (rVal) {
                case 0:
                    return 0;
                case 1:
                    break;
                default:
                    switch (queryDeviceFlag(0)) {
                        case 0:
                            return 0;
                        case 1:
                            return 0;
                        default:
                            break;
                    }
                    break;

            }
        }

        // Only state 1 proceeds directly. State 4 proceeds when the flag query returns 2 and a
        // second state query returns 1; states 0, 2 and 3 fail.
        rVal = queryDeviceState(this.length);

        switch (rVal) {
            case 0:
                return 0;
            case 1:
                break;
            case 2:
                return 0;
            case 3:
                return 0;
            default:
                if (rVal != 4)
                    break;
                switch (queryDeviceFlag(0)) {
                    case 0:
                        return 0;
                    case 1:
                        return 0;
                    case 2:
                        if (queryDeviceState(this.length) != 1)
                            return 0;
                        break;
                }
                break;
        }

        int nFlag = 1;

        byte[] commandData = this.data;
        int dataLength = this.length;

        boolean success = false;
        int offset = 0;

        // szIdx 0 makes the head's checksum cover the whole payload, which the next write sends
        // from offset 0.
        byte[] headers = PacketCodec.buildPartialPacket((byte)0x20, dataLength, 0x01, commandData, offset);

        if (this.connection.write(headers, 0, headers.length) != headers.length)
            success = false;
        else {
            success = this.connection.write(commandData, offset, dataLength) == dataLength;
        }

        rVal = (success == true) ? nFlag : 0;
        if (!success)
            return 0;

        int status = 0;
        // Up to eight replies are read without new requests: 4 returns this.length, 3 reads again,
        // and 0-2 stop with 0. Eight 3s in a row end the loop with 3 as the result.
        for (int attempts = 0; attempts < 8; attempts++) {
            status = this.readStatus(false);
            switch (status) {
                case 0:
                case 1:
                    status = 0;
                    break;
                case 2:
                    status = 0;
                    break;
                case 3:
                    continue;
                case 4:
                    // We will return the length only
                    return this.length;
            }

            break;
        }

        return status;
    }
}
