/*
 * Sends the joined data to the printer in 300-byte pages through a request/response exchange. run
 * first sends a start command and reads a 66-byte reply whose bytes 2-3 give a count; a nonzero
 * count triggers a resume query that can move the starting page. Each page then goes out as a
 * 7-byte header, the data slice and an end command, and the reply decides whether to continue,
 * wait through waitForReady, or fail. All replies land in the shared responseBuffer, which
 * clearResponse partly resets between exchanges.
 */
package rego.printlib.protocol;

import java.util.ArrayList;

import rego.printlib.printdeviceorganizer.interacion.Connection;

public final class PageTransferJob extends TransferJob {
    private byte[] startCommand = new byte[]{0x1F, 0x00, 0x14, 0x00};
    private byte[] statusCommand = new byte[]{0x1F, 0x00, 0x14, 0x01};
    private byte[] cChangeToPageModeCommand = new byte[]{0x1F, 0x00, 0x14, 0x02};
    private byte[] endPageCommand = new byte[]{0x1F, 0x00, 0x15, 0x02};
    private byte[] responseBuffer = new byte[66];

    private byte[] pageHeaderCommand = new byte[7];
    private byte[] cEndPageCommand = new byte[5];

    /**
     * Zeroes only bytes 0-19, which cover bytes 0-4, the only ones inspected.
     */
    private void clearResponse() {
        for (int i = 0; i < 20; i++)
            this.responseBuffer[i] = 0;
    }


    /**
     * Polls the status command once a second until the count reaches exactly 2000 (true). It stops
     * with false on a short write or read, an interrupt, or a count that does not rise above the
     * best seen. For example, 500, 1200, 2000 succeeds, while 500 then 500 fails. A first reply
     * without the 15, 1 prefix reads as 0 and fails immediately.
     */
    private boolean waitForReady() {

        boolean rVal = false;
        int m = 0, n = 0;

        do {
            clearResponse();
            if (this.connection.write(this.statusCommand, 0, this.statusCommand.length) != this.statusCommand.length)
                break;

            if (this.connection.read(this.responseBuffer, this.responseBuffer.length) != this.responseBuffer.length)
                break;

            m = 0;

            if ((this.responseBuffer[0] == 15) && (this.responseBuffer[1] == 1)) {
                m += this.responseBuffer[2] & 0xFF;
                m += (this.responseBuffer[3] & 0xFF) << 8;
            }

            if (m == 2000) {
                rVal = true;
                break;
            }

            if (m > n) {
                n = m;
            } else {
                break;
            }

            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {

                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
        }
        while (true);

        return rVal;
    }

    public PageTransferJob(Connection connection, ArrayList<byte[]> data) {
        super(connection, data);
    }

    /**
     * Reads a little-endian 16-bit count from bytes 2-3, used only behind the 15, 1 prefix; any
     * other reply reads as 0.
     */
    private int readResponseCount() {
        int rVal = 0;
        if ((this.responseBuffer[0] == 15) && (this.responseBuffer[1] == 1)) {
            rVal += this.responseBuffer[2] & 0xFF;
            rVal += (this.responseBuffer[3] & 0xFF) << 8;
        }
        return rVal;
    }

    final private int cPageRecieveDataWHeaderCommand = 17;
    final private int cSetPagePrintDataCreationPictureCommand = 19;

    /**
     * Bytes per page, and also the free-space threshold below which a page reply triggers
     * waitForReady.
     */
    final private int DEF_PAGE_SIZE = 300;

    @Override
    public final int run(int startPage) {

        // startPage acts as a byte offset, because the first page sent is pageReadyResponse / 300
        // + 1; for example, 600 starts at page 3.
        int pageReadyResponse = startPage;

        int pageNeedsCount, linesLeftCount, linesLeftCounted;

        if (!this.connection.isConnected())
            return 0;

        if (startPage != 0) {
            clearResponse();
            // Resuming: the printer is switched to page mode again.
            if (this.connection.write(this.cChangeToPageModeCommand, 0, this.cChangeToPageModeCommand.length) != this.cChangeToPageModeCommand.length) {
            }
        }

        clearResponse();
        if (this.connection.write(this.startCommand, 0, this.startCommand.length) != this.startCommand.length)
            return 0;

        if (this.connection.read(this.responseBuffer, this.responseBuffer.length) != this.responseBuffer.length)
            return 0;

        pageNeedsCount = readResponseCount();
        clearResponse();

        if (pageNeedsCount > 0) {
            int activePageNumber = pageNeedsCount;

            cEndPageCommand[0] = 31;
            cEndPageCommand[1] = 0;
            cEndPageCommand[2] = (byte) cSetPagePrintDataCreationPictureCommand;
            cEndPageCommand[3] = (byte)(activePageNumber % 256);
            cEndPageCommand[4] = (byte)(activePageNumber / 256);

            // Only -1 from write skips this branch, and the reply to command 19 is read but not
            // examined.
            if (this.connection.write(this.cEndPageCommand, 0, this.cEndPageCommand.length) != -1) {
                this.connection.read(this.responseBuffer, this.responseBuffer.length);
                clearResponse();

                this.connection.write(this.startCommand, 0, this.startCommand.length);

                if (this.connection.read(this.responseBuffer, this.responseBuffer.length) != this.responseBuffer.length)
                    return 0;

                int readyCount = readResponseCount();

                if (readyCount != 0) {
                    // The ready count is in pages. With readyCount 2 the offset is 600, which is
                    // kept only if startPage exceeds it: startPage 900 resumes at page 3,
                    // otherwise sending restarts at page 1.
                    pageReadyResponse = readyCount * this.DEF_PAGE_SIZE;
                    if (pageReadyResponse >= startPage)
                        pageReadyResponse = 0;
                }
            }
        }

        // Ceiling division: 650 bytes gives 949 / 300 = 3 pages, the last holding (649 % 300) + 1
        // = 50 bytes. 600 bytes gives two full pages. 0 bytes gives none, so the loop is skipped
        // and 1 is returned.
        linesLeftCount = this.length + this.DEF_PAGE_SIZE - 1;

        linesLeftCounted = 0;

        pageNeedsCount = linesLeftCount / this.DEF_PAGE_SIZE;

        int currentPage = pageReadyResponse / this.DEF_PAGE_SIZE + 1;

        while (currentPage <= pageNeedsCount) {

            // Length of the current page
            int length = (currentPage == pageNeedsCount) ? (this.length - 1) % this.DEF_PAGE_SIZE + 1 : this.DEF_PAGE_SIZE;

            this.pageHeaderCommand[0] = 31; // its a constant
            this.pageHeaderCommand[1] = 0;
            this.pageHeaderCommand[2] = (byte) cPageRecieveDataWHeaderCommand; // page command
            // Page length and page number each go out as two little-endian bytes, so values above
            // 65535 would be truncated.
            this.pageHeaderCommand[3] = (byte)(length % 256);
            this.pageHeaderCommand[4] = (byte)(length / 256);
            this.pageHeaderCommand[5] = (byte)(currentPage % 256);
            this.pageHeaderCommand[6] = (byte)(currentPage / 256);

            if (this.connection.write(this.pageHeaderCommand, 0, this.pageHeaderCommand.length) != this.pageHeaderCommand.length)
                return 0;

            // The slice starts at (currentPage - 1) * 300, so page 3 sends data from index 600.
            if (this.connection.write(this.data, (currentPage - 1) * this.DEF_PAGE_SIZE, length) != length)
                return 0;

            if (this.connection.write(this.endPageCommand, 0, this.endPageCommand.length) != this.endPageCommand.length)
                return 0;

            clearResponse();

            if (this.connection.read(this.responseBuffer, this.responseBuffer.length) != this.responseBuffer.length)
                return 0;

            int rVal = 0;

            // Zero in byte 2 is a hard failure; a free count below one page triggers waitForReady,
            // and only a failed wait fails the transfer.
            if (this.responseBuffer[2] == 0)
                rVal = 1;
            else {
                // Bytes 3-4 hold the free count, little-endian; 0x2C, 0x01 is 300, just enough to
                // continue without waiting.
                int linesLeft = this.responseBuffer[3] & 0xFF;
                linesLeft += (this.responseBuffer[4] & 0xFF) << 8;
                if (linesLeft < this.DEF_PAGE_SIZE)
                    rVal = 2;
            }

            if (rVal != 0) {
                // After a successful wait the page is not resent; the loop simply moves on to the
                // next page.
                if (rVal != 1 && waitForReady()) {
                    currentPage++;
                    continue;
                }

                return 0;
            }

            currentPage++;
        }

        // 1 means every page was written and acknowledged; every failure above returns 0, as the
        // callers of run read it.
        return 1;
    }
}
