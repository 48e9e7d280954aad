package rego.printlib.printdeviceorganizer.printing;

import android.text.format.Time;
import android.util.Log;

import com.util.codec.HexCodec;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Random;

import rego.printlib.command.CommandBuilder;
import rego.printlib.export.PrintMode;
import rego.printlib.export.regoPrinter;
import rego.printlib.pagecache.BitmapPrinter;
import rego.printlib.protocol.PageTransferJob;
import rego.printlib.protocol.SimpleSendJob;
import rego.printlib.protocol.StatusCheckJob;
import rego.printlib.protocol.TransferJob;
import rego.printlib.printdeviceorganizer.interacion.BluetoothConnection;
import rego.printlib.printdeviceorganizer.interacion.Connection;
import rego.printlib.printdeviceorganizer.interacion.SerialPort;
import rego.printlib.printdeviceorganizer.interacion.SocketConnection;
import rego.printlib.printdeviceorganizer.interacion.UsbPrinterTransport;

public final class PrinterController {
    private int connectionState;
    private CommandBuilder commandBuilder;
    private PrinterConfig config;
    private ArrayList commands;
    private TransferJob job;
    private boolean labelStarted;
    private Connection channel;
    private String verifyKey;
    private String[] keyParts;
    private Integer[] randomCode;
    public BitmapPrinter page;
    public boolean firstPage;
    String printerModel;

    /**
     * The constructor of PrinterController
     * @param printerModel the model of this printer.
     */
    public PrinterController(String printerModel) {
        connectionState = 2;
        labelStarted = false;
        firstPage = false;
        verifyKey = null;
        job = null;
        this.printerModel = printerModel;
        channel = null;
        commandBuilder = new CommandBuilder();
        config = new PrinterConfig(this);
        commands = null;
    }

    /**
     * To establish connection and verification.<br>
     * This function supports four connections: bluetooth, Ethernet, Serial Port, and USB.<br>
     * This function checks the format of the address string to determine the kind
     * of connection; an address that matches no other format is treated as bluetooth.
     * The connection is only made when the configuration of this printer lists that interface.<br>
     * If connection succeeds, verification is performed. If it fails, the connection is
     * aborted.
     *
     * @param address address is the string which will be used to connect to target device.
     * An optional key for verification may follow, separated by ";".<br>
     * Bluetooth: MAC address, format like "00:11:22:AA:BB:CC".<br>
     * Ethernet: IPv4 address with port, format like "192.168.1.20:9100".<br>
     * Serial Port: device path containing "/dev" or "/DEV", format like "/dev/ttys1".<br>
     * USB: a string containing "usb" or "USB".
     * @return 1-succeed, 0-failed.<br>
     */
    public final int connect(String address) {
        int connectSucceeded = 0;
        int connectPathMode = 0;

        if (address.contains(";")) {
            keyParts = address.split(";");
            address = keyParts[0];
            verifyKey = keyParts[keyParts.length - 1];
        }

        //determine by the format of address string
        if (address.contains("/dev") || address.contains("/DEV")) {
            connectPathMode = 3;
        } else if (address.contains("usb") || address.contains("USB")) {
            connectPathMode = 2;
        } else {
            int dotCount = 0;
            int colonCount = 0;
            for (int i = 0; i < address.length(); i++) {
                if (address.charAt(i) == '.') dotCount++;
                if (address.charAt(i) == ':') colonCount++;
            }
            if (dotCount == 3 && colonCount == 1) connectPathMode = 1;
        }

        //connect to each device in compliance with connectPathMode, determined before.
        switch (connectPathMode) {
            case 0:     //bluetooth
                if (config.hasInterface("bluetooth")) channel = new BluetoothConnection();
                break;
            case 1:     //ethernet
                if (config.hasInterface("ethernet")) channel = new SocketConnection();
                break;
            case 2:     //USB port
                if (config.hasInterface("usb")) channel = new UsbPrinterTransport();
                break;
            case 3:     //serial port
                if (config.hasInterface("serial")) channel = new SerialPort();
                break;
            default:
                channel = null;
                break;
        }

        if (channel != null) {
            connectSucceeded = channel.connect(address);
        }
        if (connectSucceeded == 1) {
            //connection established, check if it already authenticated.
            if (config.hasCheck("v2")) {
                if (!regoPrinter.verify) {
                    boolean verifySucceeded = authenticateV2();
                    if (!verifySucceeded) {
                        channel.disconnect();
                        connectSucceeded = 0;
                    } else {
                        regoPrinter.verify = true;
                    }
                }
            } else if (config.hasCheck("v3")) {
                boolean verifySucceeded = authenticateV3(verifyKey);
                if (!verifySucceeded) {
                    channel.disconnect();
                    connectSucceeded = 0;
                }
            } else if (config.hasCheck("v4")) {
                if (!regoPrinter.verify) {
                    boolean verifySucceeded = authenticateV4(verifyKey);
                    if (!verifySucceeded) {
                        channel.disconnect();
                        connectSucceeded = 0;
                    }
                }
            }
        }
        return connectSucceeded;
    }


    /**
     * To disconnect from the target device, release the connection, and destroy the
     * Connection instance.
     *
     * @return the result of the channel's disconnect, 0 when there is no connection
     */
    public final int disconnect() {
        int disconnectSucceeded = 0;
        if (channel != null) {
            disconnectSucceeded = channel.disconnect();
            channel = null;
        }
        return disconnectSucceeded;
    }

    /**
     * To append a command into the to be print list. The format string is specified by
     * configuration file. The user should have the knowledge of this kind printer.
     *
     * @param formatString a string, specifies the format of this command. When it is null,
     *                     data is appended as plain text.
     * @param param        an Integer array, represents the parameters carried by this command.
     * @param data         string based "text" data, used for particular commands or as plain text.
     * @param charset      the character encoding set. Used to translate the character string to byte array.
     * @return Integer, 1-a command was built and appended, 0-otherwise.
     */
    public final int appendData(String formatString, Integer[] param, String data, String charset) {
        int appendSucceeded = 0;
        byte[] command = null;
        if (channel == null) return 0;
        if (formatString != null) {//when the formatString is not null
            if ((command = commandBuilder.build(printerModel, formatString, param, data, charset))
                    != null) {
                commands.add(command);
                appendSucceeded = 1;
            }
        } else {    //when the formatString is null, data are counted as simple text.
            try {
                commands.add(data.getBytes(charset));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return appendSucceeded;
    }

    public final int appendCommand(String formatString, ArrayList rawCommand, String charset) {
        int appendSucceeded = 0;
        byte[] command = null;
        if (channel == null) return 0;
        if (formatString != null) {//when the formatString is not null
            if ((command = commandBuilder.buildFromList(printerModel, formatString, rawCommand, charset))
                    != null) {
                commands.add(command);
                appendSucceeded = 1;
            }
        }
        return appendSucceeded;
    }

    /**
     * It initializes a label page; commands belonging to the label should be appended
     * AFTER this one.
     *
     * @param width   the width and
     * @param height  the height of the label page
     * @param xOffset the left x coordination of this page.
     * @param yOffset the top y coordination of this page.
     * @return 1, or 0 when width or height is zero
     */
    public final int startLabelPage(int width, int height,
                                    int xOffset, int yOffset) {
        if ((width == 0) | (height == 0)) return 0;
        Integer[] param = new Integer[8];
        param[0] = xOffset % 256;
        param[1] = xOffset == 0 ? 0 : xOffset / 256;
        param[2] = yOffset % 256;
        param[3] = yOffset == 0 ? 0 : yOffset / 256;
        param[4] = width % 256;
        param[5] = width / 256;
        param[6] = height % 256;
        param[7] = height / 256;
        byte[] command = null;
        if ((command = commandBuilder.build(printerModel, "labelstartpage", param, null, null)) != null) {
            commands.add(command);
        }
        return 1;
    }

    /**
     * start sending a label.
     *
     * @param usePageMode true to draw the label into a page bitmap instead of sending a start page command
     * @return 1
     */
    public final int startLabel(boolean usePageMode, int width,
                                int height, int xOffset, int yOffset) {
        page = null;
        byte[] command = null;
        if (commands == null) {
            commands = new ArrayList();
        }
        if (height == 0) {    //when the height is zero, the printer is only switched to ascii mode.
            labelStarted = false;
            if ((command = commandBuilder.build(printerModel, "labelstartascii", null, null, null)) != null) {
                commands.add(command);
            }
        } else if (usePageMode) {
            labelStarted = true;

            if ((command = commandBuilder.build(printerModel, "labelstartascii", null, null, null)) != null) {
                commands.add(command);
            }

            float widthStretch = 1;
            float heightStretch = 1;
            if (config.stretchValue != null) {
                String[] value = config.stretchValue.split(",");
                widthStretch = Float.parseFloat(value[0]);
                heightStretch = Float.parseFloat(value[1]);
            }
            page = BitmapPrinter.obtain(width, height, widthStretch, heightStretch);
        } else {
            labelStarted = true;
            Integer[] param = null;
            if (printerModel.equalsIgnoreCase("RG-MLP80A")) {
                param = new Integer[4];
                param[0] = xOffset;
                param[1] = height;
                param[2] = yOffset;
                param[3] = width;
            } else {
                param = new Integer[2];
                param[0] = width;
                param[1] = height;
            }
            if ((command = commandBuilder.build(printerModel, "labelstartpage", param, null, null)) != null) {
                commands.add(command);
            }
        }
        return 1;
    }

    /**
     * Finishes the current label: encodes the page bitmap if one was started, appends the
     * label end command and sends the queued commands with the job chosen by printMode.
     *
     * @return 1-sent, 0-failed or not connected
     */
    public final int finishLabel(PrintMode printMode) {
        int finishSucceeded = 0;
        byte[] command = null;
        if (commands == null || channel == null || !channel.isConnected()) {
            return 0;
        }
        int graphicVersion = 1;
        if (page != null) {
            if (config.hasGraphic("v1")) {
                graphicVersion = 1;
            } else if (config.hasGraphic("v2")) {
                graphicVersion = 2;
            } else if (config.hasGraphic("v3")) {
                graphicVersion = 3;
            } else if (config.hasGraphic("v4")) {
                graphicVersion = 4;
            } else if (config.hasGraphic("v5")) {
                graphicVersion = 5;
            } else if (config.hasGraphic("v6")) {
                graphicVersion = 6;
            } else if (config.hasGraphic("v9")) {
                graphicVersion = 9;
            }

            if (firstPage) {
                command = page.encodeDithered(graphicVersion);
                firstPage = false;
            } else if (graphicVersion == 5) {
                page.encodeEscPosStrips(channel, printMode.getValue());
            } else {
                command = page.encodeThreshold(graphicVersion);
            }

            if (command != null) {
                commands.add(command);
            }
        }
        if ((command = commandBuilder.build(printerModel, "labelend", null, null, null)) != null &&
                labelStarted) {
            commands.add(command);
        }

        switch (printMode) {
            case TM_NONE:
                job = new SimpleSendJob(channel, commands);
                break;
            case TM_DT_V1:
                job = new PageTransferJob(channel, commands);
                break;
            case TM_DT_V2:
                job = new StatusCheckJob(channel, commands);
                break;
            default:
                job = new SimpleSendJob(channel, commands);
                break;
        }

        switch (job.run(0)) {
            case 0:
                finishSucceeded = 0;
                break;
            case 1:
                finishSucceeded = 1;
                break;
            default:
                finishSucceeded = 1;
                break;
        }
        return finishSucceeded;
    }


    /**
     * Queries a value from the printer device.
     *
     * @param queryType query type, choices are 2, 3 and 4.
     * @return the value read from the printer; 1 when the query could not be performed.
     */
    public final int queryValue(int queryType) {
        int flag = 0;
        if (channel == null) return 1;
        byte[] dataRecv = new byte[256];
        channel.readAvailable(dataRecv);
        byte[] cmd_start = {0x1D, 0x1A, 0x1B, 0x1C, 0x1D, 'M', 'O', 'D', 'E', 0x00};
        byte[] cmd_list1 = {0x1D, (byte) 0x84, 0x02};
        byte[] cmd_list2 = {0x1D, (byte) 0x84, 0x01};
        byte[] cmd_end = {0x1D, 0x1A, 0x1B, 0x1C, 0x1D, 'M', 'O', 'D', 'E', 0x02};
        byte[] cmd_default = {'1', '1', '6', '0', '0', '0', 0x00};
        try {
            channel.write(cmd_start, 0, cmd_start.length);
            Thread.sleep(1000);
            channel.read(dataRecv, 10);
            Log.d("read", new String(dataRecv, "gb2312") + "-----clearRecv1");
            switch (queryType) {
                case 2://compares the reply with cmd_default, returns the digit at position 5 if it differs
                    cmd_list1[2] = 0x02;
                    int iWrights = channel.write(cmd_list1, 0, cmd_list1.length);
                    Thread.sleep(1000);
                    Log.d("read", new String(dataRecv, "gb2312") + "-----clearRecv2");
                    if (iWrights <= 0) return 1;
                    byte[] bResRecv = new byte[cmd_default.length + 5];
                    int iRet = channel.read(bResRecv, bResRecv.length);
                    if (iRet < cmd_default.length) return 1;
                    Log.d("read", iRet + "-----iRet");
                    for (int i = cmd_default.length - 1; i >= 0; i--) {
                        iRet--;
                        if (cmd_default[i] != bResRecv[iRet] && i == 5)
                            return bResRecv[iRet] - 48;
                    }
                    break;
                case 3://2-byte big-endian value
                    cmd_list1[2] = 0x03;
                    int iWrightS = channel.write(cmd_list1, 0, cmd_list1.length);
                    Thread.sleep(1000);
                    Log.d("read", new String(dataRecv, "gb2312") + "-----clearRecv2");
                    if (iWrightS <= 0) return 1;
                    byte[] bResRecvS = new byte[2];
                    int iRetS = channel.read(bResRecvS, bResRecvS.length);
                    if (iRetS < bResRecvS.length) return 1;
                    Log.d("read", ((bResRecvS[0] << 8) + bResRecvS[1] & 0xff) + "-------sedai -----");
                    return ((bResRecvS[0] & 0xff) << 8) + (bResRecvS[1] & 0xff);
                case 4://4-byte big-endian value, sent back to the printer when not zero
                    cmd_list1[2] = 0x04;
                    int iWrightW = channel.write(cmd_list1, 0, cmd_list1.length);
                    Thread.sleep(1000);
                    Log.d("read", new String(dataRecv, "gb2312") + "-----clearRecv2");
                    if (iWrightW <= 0) return 1;
                    byte[] bResRecvW = new byte[4];
                    int iRetW = channel.read(bResRecvW, bResRecvW.length);
                    if (iRetW < bResRecvW.length) return 1;
                    for (int i = 0; i < 4; i++) {
                        if (bResRecvW[i] != 0x00) {
                            byte[] cmd_reset = {0x1D, (byte) 0x84, 0x06, bResRecvW[0],
                                    bResRecvW[1], bResRecvW[2], bResRecvW[3]};
                            channel.write(cmd_reset, 0, cmd_reset.length);
                            int iRetX = 0;
                            for (int j = 0; j < 4; ++j) {
                                iRetX += (bResRecvW[j] & 0xFF) << (8 * (4 - 1 - j));
                            }
                            return iRetX;
                        }
                    }
                    break;
                default:
                    return 1;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return 1;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return 1;
        } finally {
            channel.write(cmd_end, 0, cmd_end.length);
        }
        return flag;
    }

    /**
     * To query the status of the printer.
     *
     * @return 0-reply as expected, 3-reply has 'r' where it differs, 1-failed
     */
    public final int checkStatus() {
        int checkStatusSucceeded = 1;
        if (channel == null) return 1;
        byte[] dataRecv = new byte[256];
        channel.readAvailable(dataRecv);
        byte[] cmd = commandBuilder.build(printerModel, "status", null, null, null);
        byte[] resStandard = commandBuilder.build(printerModel, "statusreply", null, null, null);
        if ((cmd == null) | (resStandard == null)) return 1;

        byte[] dataResponse = new byte[resStandard.length];
        int rt = channel.write(cmd, 0, cmd.length);
        if (rt > 0) {
            rt = channel.read(dataResponse, dataResponse.length);
            if (rt >= dataResponse.length) {
                Log.d("read", dataResponse[0] + "-----dataRecv[0]");
                checkStatusSucceeded = 0;
                for (int i = 0; i < resStandard.length; i++) {
                    if ((resStandard[i]) != dataResponse[i] && dataResponse[i] == 'r') {
                        checkStatusSucceeded = 3;
                    }
                }
            }
        }
        return checkStatusSucceeded;
    }

    /**
     * to read and verify the reply from printer device, and adjust connectionState.
     *
     * @param resume          true to keep waiting for the reply to the id sent before, without
     *                        sending a new one.
     * @param timeoutInternal the waiting time; one read is made for every 500 of it.
     * @return int connectionState
     */
    public final int waitReply(boolean resume, int timeoutInternal) {
        int result = 0;
        int result_now = 0;
        int len = 0;
        byte[] buf = new byte[14];
        byte[] buff = new byte[14];
        String response = "";
        if (resume == false) {
            Random r = new Random();
            Time time = new Time();
            time.setToNow();
            int cmd0 = r.nextInt(95) + 32;
            int cmd1 = r.nextInt(95) + 32;
            int cmd2 = r.nextInt(95) + 32;
            int cmd3 = r.nextInt(95) + 32;
            if (channel == null) {
                return 1;
            }
            randomCode = new Integer[]{cmd0, cmd1, cmd2, cmd3};
            byte[] cmd = null;
            if ((cmd = commandBuilder.build(printerModel, "id", randomCode, null, null)) != null) {
                result = channel.write(cmd, 0, cmd.length);
                connectionState = result;
                if (result <= 0) {
                    connectionState = 0;
                    return 0;
                }
            }
        }
        String code = "5534" + randomCode[0] + randomCode[1] + randomCode[2] + randomCode[3];

        for (int i = 0; i < (timeoutInternal / 500); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                connectionState = 4;
            }
            int j = 0;
            if ((result_now = channel.read(buf, 14)) > 0) {
                result_now = Math.min(result_now, buf.length);
                for (int k = len; k < (len + result_now); k++) {
                    if (k < buff.length) {
                        buff[k] = buf[j];
                    }
                    response += buf[j];
                    j++;
                }
                len += result_now;
            }
            if (len > 6) {
                if (response.contains(code)) {//if it contains the reply code
                    connectionState = 2;
                    return 2;
                }
            }
        }
        connectionState = 1;
        return 1;
    }

    /**
     * directly write command to channel, always starting at index 0 of buffer.
     *
     * @param buffer
     * @param len
     * @return the result of the channel's write.
     */
    public final int writeRaw(byte[] buffer, int offset, int len) {
        return channel.write(buffer, 0, len);
    }

    /**
     * continuously read the data till enough.
     *
     * @param buffer
     * @param sleepInterval
     * @return, the length of data read.
     */
    public final int writeFully(byte[] buffer, long sleepInterval) {
        int result;
        int resultAll = 0;

        if (channel == null) return 0;
        for (int i = 0; i < (sleepInterval / 10); i++) {
            byte[] part = new byte[buffer.length - resultAll];
            result = channel.read(part, part.length);
            System.arraycopy(part, 0, buffer, resultAll, result);
            resultAll += result;
            if (resultAll == buffer.length) break;
        }
        return resultAll;
    }

    /**
     * Returns the result of running the current transfer job: 0-failed, 1-otherwise.
     *
     * @return
     */
    public final int getJobResult() {
        switch (job.run(0)) {
            case 0:
                return 0;
            default:
                return 1;
        }
    }

    private boolean authenticateV3(String securityCode) {
        boolean flays = true;
        new BlockCipher();
        byte[] code = {0x1b, 0x76};
        byte[] query = new byte[48];
        byte[] robin = new byte[9];
        if (securityCode != null && !securityCode.endsWith(keyParts[0])) {
            byte[] key = HexCodec.decode(securityCode);
            try {
                channel.write(code, 0, code.length);
                Thread.sleep(100);
                int len = channel.read(query, 48);
                if (len == 48) {
                    BlockCipher.xorWithKey(key, robin);
                    for (int i = len - 1; i > 38; i--) {
                        if (query[i - 1] != robin[i - 1 - 38]) {
                            flays = false;
                            break;
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
        } else {
            flays = false;
        }
        return flays;
    }

    /**
     * @return true-authentication succeeded<br>
     * false-authentication failed<br>
     */
    private boolean authenticateV4(String securityCode) {
        boolean flays = true;
        new BlockCipher();
        byte[] code = {0x1b, 0x40, 0x1d, (byte) 0x80, 0x01};
        byte[] query = new byte[17];
        byte[] robin = new byte[12];
        if ((securityCode == null) || (securityCode.equals(""))) return false;

        byte[] key = HexCodec.decode(securityCode);
        try {
            channel.write(code, 0, code.length);
            Thread.sleep(100);
            int len = channel.read(query, 17);
            if (len == 17) {
                BlockCipher.xorWithKey(key, robin);
                for (int i = 0; i < 12; i++) {
                    if (query[i] != robin[i]) {
                        flays = false;
                        break;
                    }
                }
            } else {
                flays = false;
            }
        } catch (InterruptedException e) {
            flays = false;
            e.printStackTrace();
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            flays = false;
        }
        return flays;
    }


    private boolean authenticateV2() {
        boolean result = true;
        BlockCipher blockCipher = new BlockCipher();

        //authentication command, followed by the 8 encrypted bytes
        byte[] challenge = new byte[13];
        challenge[0] = 0x1F;
        challenge[1] = 0x0C;
        challenge[2] = 0x1D;
        challenge[3] = 0x2F;
        challenge[4] = 0x3E;
        byte[] data = new byte[8];//plain block, kept to check the reply

        //generate to be checked data
        long time = System.currentTimeMillis();
        data[0] = (byte) ((time >> 24) & 0xFF);
        data[1] = (byte) ((time >> 16) & 0xFF);
        data[2] = (byte) ((time >> 8) & 0xFF);
        data[3] = (byte) (time & 0xFF);
        data[4] = (byte) ((time >> 24) & 0xFF);
        data[5] = (byte) ((time >> 16) & 0xFF);
        data[6] = (byte) ((time >> 8) & 0xFF);
        data[7] = (byte) (time & 0xFF);
        byte[] tmp = new byte[8];
        byte[] encrypted = new byte[8];
        blockCipher.encryptBlock(data, tmp);
        blockCipher.encryptBlock(tmp, encrypted);

        for (int i = 0; i < 8; i++) {
            challenge[i + 5] = encrypted[i];
            blockCipher.buffer[i] = data[i];
        }

        byte[] data_Recv = new byte[8];
        byte[] buffer = new byte[256];
        byte[] tmpFor2Recv = new byte[8];
        byte[] encrytedFor2Recv = new byte[8];

        try {//step into authentication processing
            channel.readAvailable(buffer);
            channel.write(challenge, 0, challenge.length);
            Log.d("REGOLIB", HexCodec.toHex(challenge, challenge.length));
            Thread.sleep(100);
            if (channel.read(data_Recv, 8) == 8) {
                blockCipher.decryptBlock(data_Recv, tmpFor2Recv);
                blockCipher.decryptBlock(tmpFor2Recv, encrytedFor2Recv);
                for (int i = 0; i < 4; i++) {
                    if ((blockCipher.buffer[i]) != encrytedFor2Recv[7 - i]) {
                        result = false;
                        break;
                    }
                }
            } else {
                result = false;
            }
        } catch (InterruptedException e) {
            result = false;
            e.printStackTrace();
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            result = false;
        }

        return result;
    }
}
