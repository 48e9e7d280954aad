/*
 * Frames printer messages as a 16-byte head (fixed header, mode byte, 24-bit little-endian length,
 * flag byte, a repeat of the middle length byte, 16-bit additive checksum) followed by the
 * payload. buildPacket emits a whole frame, buildPartialPacket emits only the head so that the
 * payload can be written separately, and parsePacket checks a received frame's header and length
 * and extracts its payload.
 */
package rego.printlib.protocol;

import android.util.Log;

import com.util.codec.HexCodec;

import java.util.ArrayList;

public final class PacketCodec {

    private static final byte[] HEADER;
    static {
        // Decoded once; parsePacket compares the first eight received bytes with it, and every
        // frame field begins at index 8.
        HEADER = HexCodec.decode("5AA525255750531A");
    }

    public static byte[] buildPacket(byte cMode,int dataLen, int nFlag, byte[] pData) {

        // Sixteen head bytes plus the payload, so dataLen 300 gives 316 bytes. With dataLen 0 the
        // payload loop never reads pData, so readStatus can pass null.
        byte[] packet = new byte[dataLen + 16];

        int m = 0;
        for (int i = 0; i < HEADER.length; i++) {
            packet[i] = HEADER[i];
        }

        packet[8] = cMode;
        // The length is little-endian: 300 (0x12C) gives bytes 9-11 = 0x2C, 0x01, 0x00, and byte
        // 13 repeats the 0x01.
        packet[9] = (byte)(dataLen);
        packet[10] = (byte)(dataLen >> 8);
        packet[11] = (byte)(dataLen >> 16);
        packet[12] = 0;
        packet[13] = (byte)(dataLen >> 8);

        for (int i = 0; i < 14; i++)
            m += packet[i] & 0xFF;

        // The checksum covers head bytes 0-13 and every payload byte. In mode 32 the payload is
        // only summed, so bytes 16 onward stay zero.
        for (int i = 0; i < dataLen; i++) {
            m += pData[i] & 0xFF;
            if (cMode != 32) {
                packet[i + 16] = pData[i];
            }
        }

        packet[14] = (byte)(m);
        packet[15] = (byte)(m >> 8);

        Log.d("REGOLIB", "Send: " + HexCodec.toHex(packet, packet.length));

        return packet;
    }

    public static byte[] buildPartialPacket(byte cMode, int dataLen, int nFlag, byte[] pData, int szIdx) {

        byte[] packet = new byte[16];

        int m = 0;
        for (int i = 0; i < HEADER.length; i++) {
            packet[i] = HEADER[i];
        }

        // The mode byte is fixed at 32 whatever cMode holds, and byte 12 carries nFlag.
        packet[8] = 32;
        packet[9] = (byte)(dataLen);
        packet[10] = (byte)(dataLen >> 8);
        packet[11] = (byte)(dataLen >> 16);
        packet[12] = (byte)(nFlag);
        packet[13] = (byte)(dataLen >> 8);

        for (int i = 0; i < 14; i++) {
            m += packet[i] & 0xFF;
        }

        // Summing from szIdx makes the checksum cover only the part of pData that the caller
        // writes after this head, while bytes 9-11 still state the full dataLen.
        for (int i = szIdx; i < dataLen; i++) {
            m += pData[i] & 0xFF;
        }

        packet[14] = (byte)(m);
        packet[15] = (byte)(m >> 8);

        Log.d("REGOLIB", "Send: " + HexCodec.toHex(packet, packet.length));

        return packet;
    }

    /**
     * Returns the payload, or null when fewer than 16 bytes arrived, the header differs or fewer
     * bytes arrived than its length gives.
     */
    public static byte[] parsePacket(byte[] data, int cReadCount) {

        ArrayList<byte[]> cPacketData = new ArrayList();

        byte[] cPacket = null;

        int length = 0;
        int cData = 0;

        Log.d("REGOLIB", "Recv: " + HexCodec.toHex(data, cReadCount));

        // Every failure is caught here, including an index past the end of data, so the method
        // never throws and reports failure with null.
        try {
            if (cReadCount < 16)
                throw new Exception();

            for (int i = 0; i < 8; i++) {
                if (HEADER[i] != data[i])
                    throw new Exception();
            }

            // Bytes 9-11 hold a 24-bit little-endian length. For example, 03 00 00 with cReadCount
            // 19 yields a 3-byte payload copied from index 16.
            length = data[9] & 0xFF;
            length |= (data[10] & 0xFF) << 8;
            length |= (data[11] & 0xFF) << 16;
            if (cReadCount < length + 16)
                throw new Exception();

            cPacket = new byte[length];

            int i = 16;
            int m = 0;

            while (i < length + 16) {
                cPacket[m] = data[i];
                m++;
                i++;
            }

            cPacketData.add(cPacket);

            cData = m;
        } catch (Throwable e) {

        }

        if (cPacketData.size() > 1) {
            length = 0;
            cPacket = new byte[cData];

            for (byte[] bytes : cPacketData) {
                for (int i = 0; i < bytes.length; i++) {
                    cPacket[length++] = bytes[i];
                }
            }

            return cPacket;
        }

        return cPacket;
    }
}
