/*
 * Gives an app one integer-coded entry point for printers: connect returns an id, and each later
 * call takes it as nOID, looks up its PrinterController or BitmapPrinter in the PrinterAdapter,
 * and acts on it. Command calls queue work on the controller, by key with string parameters
 * through appendCommand or with integer parameters through appendData. Raw calls write bytes
 * directly, and DRAW calls paint into the page bitmap. Driect_CPCLData shows the order a page
 * takes: CON_PageStart, drawing calls, then CON_PageEnd. The param list and m_dataPara array are
 * buffers that each call refills.
 */
package rego.printlib.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import rego.printlib.drawing.pagecache.BarcodeDrawer;
import rego.printlib.pagecache.BitmapPrinter;
import rego.printlib.drawing.pagecache.FontDrawer;
import rego.printlib.drawing.pagecache.ShapeDrawer;
import rego.printlib.printdeviceorganizer.interacion.BluetoothConnection;
import rego.printlib.printdeviceorganizer.printing.PrinterAdapter;
import rego.printlib.printdeviceorganizer.printing.PrinterController;

/**
 * Each method that takes nOID returns 0 when that id has no controller or page, except the status
 * queries noted below, so a 0 can mean a missing connection as well as a failed command.
 */
public class regoPrinter
{
	/**
	 * Integer argument buffer for appendData; most ASCII and CON setters replace it with a fresh
	 * array on each call, and ASCII2_CtrlLabelPage sends whatever array the previous call left
	 * here.
	 */
	Integer[] m_dataPara;
	/**
	 * Holds the connections; getController and getPrinter map an id from connect to the command
	 * queue and to the page bitmap for that printer.
	 */
	private PrinterAdapter mPrinterAdapter = new PrinterAdapter();
	/**
	 * String argument list for appendCommand, cleared and refilled in place by each CPCL, LASCII,
	 * EPL and TSPL call, so the same list object is handed to the controller every time.
	 */
	ArrayList param = new ArrayList();
	/**
	 * Static, so one value is shared by every instance; only CON_ConnectDevices sets it, and only
	 * to true when connect returns a positive id, and nothing in this class sets it back to false.
	 */
	public static boolean verify = false;
	/**
	 * Records the printer name from the last CON_ConnectDevices call; CON_ConnectDevices2 leaves
	 * it unchanged.
	 */
	private String printname;

	/**
	 * The context goes into a static field of PrinterAdapter, so constructing a second instance
	 * replaces the context for all instances.
	 */
	public regoPrinter(Context appContext) {
		PrinterAdapter.AppContext = appContext;
	}

	/**
	 * Returns the adapter's static list reference itself, so any change a caller makes to the
	 * returned list is a change to that shared list.
	 */
	public ArrayList CON_GetSupportPrinters() {
		return PrinterAdapter.supportedPrinters;
	}

	private static final String[] mSupportPageMode = new String[] {
			"NONE", "RG-DT1", "RG-DT2"
	};

	/**
	 * Returns the class's own array, so a caller that writes into it changes what later callers of
	 * this method see.
	 */
	public String[] CON_GetSupportPageMode() {
		return mSupportPageMode;
	}

	public ArrayList CON_GetWirelessDevices(int nType) {// type 0 returns the paired Bluetooth devices, other types return null
		ArrayList arrayDeviceList = null;

		if (nType == 0) {
			arrayDeviceList = BluetoothConnection.listPairedDevices();
		} else if (nType == 1) {
			arrayDeviceList = null;
		}

		return arrayDeviceList;
	}

	/**
	 * A positive id from connect is the handle every other method takes as nOID; zero or below
	 * means no connection was made and verify keeps its earlier value.
	 */
	public int CON_ConnectDevices(String printName, String devicesName, int nType) {
		int nPrintID;

		printname = printName;

		if ((nPrintID = mPrinterAdapter.connect(printName, devicesName)) > 0) {
			verify = true;
		}

		return nPrintID;
	}

	/**
	 * The network target is passed to the adapter as one "ip:port" device name, and this path does
	 * not set verify.
	 */
	public int CON_ConnectDevices2(String printName, String szIP, String szPort, int nType) {
		int nPrintID;
		String szDeviceName = szIP + ":" + szPort;

		nPrintID = mPrinterAdapter.connect(printName, szDeviceName);

		return nPrintID;
	}

	/**
	 * Passes the id straight to the adapter and returns its code unchanged.
	 */
	public int CON_CloseDevices(int nOID) {
		int nError;

		nError = mPrinterAdapter.disconnect(nOID);

		return nError;
	}
	/**
	 * Begins a page of the given size with offsets 0 and 1 in the last two startLabel arguments;
	 * CPCL_PageStart and LCON_PageStart fill those from the caller instead.
	 */
	public int CON_PageStart(int nOID,boolean forward, int width, int height) {

		PrinterController curController = null;

		if ((curController = mPrinterAdapter.getController(nOID)) != null) {
			return curController.startLabel(forward, width, height, 0 , 1);
		}
		return 0;
	}
	/**
	 * Uses startLabelPage rather than startLabel, which takes a position and an int direction and
	 * no page height.
	 */
	public int ASCII2_PageStart( int nOID, int xAxis, int yAxis, int forward, int width ) {

		PrinterController curController = null;

		if ((curController = mPrinterAdapter.getController(nOID)) != null) {
			return curController.startLabelPage(xAxis, yAxis, forward, width);
		}
		return 0;
	}
	/**
	 * Closes the current page after turning the int mode into a PrintMode through fromValue;
	 * Driect_CPCLData calls this with 0 when it reaches a FORM line.
	 */
	public int CON_PageEnd(int nOID,int printmode) {
		PrinterController curController = null;

		if ((curController = mPrinterAdapter.getController(nOID)) != null) {
			return curController.finishLabel(PrintMode.fromValue(printmode));
		}
		return 0;
	}
	/**
	 * Writes nothing; it returns getJobResult from the controller, so in a page's flow it comes
	 * after CON_PageEnd.
	 */
	public int CON_PageSend(int nOID) {

		PrinterController curController = null;

		if ((curController = mPrinterAdapter.getController(nOID)) != null) {
			return curController.getJobResult();
		}
		return 0;
	}

	/**
	 * Wraps the speed in a one-element array and queues it under the key speed. The array is
	 * stored before the controller check, so m_dataPara changes even when nOID is unknown and 0 is
	 * returned.
	 */
	public int CON_SetSpeed(int nOID, int speed)
	{
		int k = 0;

		PrinterController curController = mPrinterAdapter.getController(nOID);
		m_dataPara = new Integer[] {speed};
		if (curController != null)
		{
			k = curController.appendData("speed", this.m_dataPara,
					null, null);
		}

		return k;
	}

	/**
	 * Same pattern as CON_SetSpeed, under the key density.
	 */
	public int CON_SetDensity(int nOID, int nDensity)
	{
		int k = 0;

		PrinterController curController = mPrinterAdapter.getController(nOID);
		m_dataPara = new Integer[] {nDensity};
		if (curController != null)
		{
			k = curController.appendData("density", this.m_dataPara,
					null, null);
		}

		return k;
	}

	/**
	 * Same pattern under the key direction; the int is passed through with no range check here.
	 */
	public int CON_SetPrintDirection( int nOID, int nDirection )
	{
		int k = 0;

		PrinterController curController = mPrinterAdapter.getController(nOID);
		m_dataPara = new Integer[] {nDirection};
		if (curController != null)
		{
			k = curController.appendData("direction", this.m_dataPara,
					null, null);
		}

		return k;
	}

	/**
	 * Starts at 4, so an unknown id reports 4 rather than the 0 most methods here use for that
	 * case; otherwise the checkStatus value is returned as is.
	 */
	public int CON_QueryStatus(int nOID) {
		int nError = 4;
		PrinterController curController = null;

		if ((curController = mPrinterAdapter.getController(nOID)) != null) {
			nError = curController.checkStatus();
		}

		return nError;
	}

	/**
	 * Asks the controller for the value selected by nVkey; as in CON_QueryStatus, an unknown id
	 * yields 4.
	 */
	public int CON_QueryStatus2(int nOID, int nVkey) {
		int nError = 4;
		PrinterController curController = null;

		if ((curController = mPrinterAdapter.getController(nOID)) != null) {
			nError = curController.queryValue(nVkey);
		}

		return nError;
	}

	/**
	 * A raw request and reply: the whole query buffer must be written or -1 comes back before any
	 * read, and an unknown id also gives -1. With a known id, a null queryBuffer throws
	 * NullPointerException when its length is read.
	 */
	public int CON_QueryStatusTest(int nOID, byte[] queryBuffer, byte[] resultBuffer, long nTimeout) {

		PrinterController curController = null;
		int ret = -1;

		if ((curController = mPrinterAdapter.getController(nOID)) != null) {
			ret = curController.writeRaw(queryBuffer, 0, queryBuffer.length);
			if (ret != queryBuffer.length)
				return -1;
			ret = curController.writeFully(resultBuffer, nTimeout);

			// The caller reads the reply from resultBuffer, and ret is its length.
		}

		return ret;
	}

	/**
	 * Waits on the controller for the reply selected by nVkey, passing is_complete through to
	 * waitReply; an unknown id returns 0.
	 */
	public int CON_QueryPrintStatus(int nOID, int nVkey, boolean is_complete) {
		int nError = 0;
		PrinterController curController = null;

		if ((curController = mPrinterAdapter.getController(nOID)) != null) {
			nError = curController.waitReply(is_complete, nVkey);
		}

		return nError;
	}

	/**
	 * Returns a fixed library version string; the printer is not queried.
	 */
	public String CON_QueryVersion(){
		return "3.01.01";
	}

	/**
	 * Builds a three-byte command whose last byte is 1 for on and 0 for off, and sends it with
	 * writeRaw instead of appendData, so it does not pass through the keyed command queue the
	 * other setters use.
	 */
	public int CON_SetBuzzer(int nOID ,boolean on)
	{
		byte[] buzzerCmd = new byte[3];
		int nError = 0;
		PrinterController curController = null;

		if ((curController = mPrinterAdapter.getController(nOID)) != null) {
			buzzerCmd[0] = 27;
			buzzerCmd[1] = 41;
			buzzerCmd[2] = (byte) (on?1:0);

			nError = curController.writeRaw(buzzerCmd, 0, buzzerCmd.length);
		}

		return nError;
	}

	///CPCL command
	public int CPCL_PageStart( int nOID, int xPos, int yPos, int width, int height )
	{
		// Unlike CON_PageStart, the page offsets come from the caller's xPos and yPos.
		int nError = 0;
		PrinterController curController = null;
		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			// The direction flag is always false here.
			nError = curController.startLabel( false, width, height, xPos, yPos );
		}
		return nError;
	}

	/**
	 * This and the CPCL setters after it share one pattern: clear the shared param list, add each
	 * value as a decimal string, so 3 becomes "3", and queue it under an l_ key with
	 * appendCommand; with no controller nothing is queued and 0 is returned.
	 */
	public int CPCL_PreFeed( int nOID, int lines )
	{
		int nError = 0;
		PrinterController curController = null;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			param.clear();
			param.add( lines + "" );
			nError = curController.appendCommand( "l_prefeed", param, null );
		}
		return nError;
	}

	public int CPCL_PostFeed( int nOID, int lines )
	{
		int nError = 0;
		PrinterController curController = null;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			param.clear();
			param.add( lines + "" );
			nError = curController.appendCommand( "l_postfeed", param, null );
		}
		return nError;
	}

	/**
	 * The value is queued under l_rowspace, the same key LASCII_UnderLine uses.
	 */
	public int CPCL_UnderLine( int nOID, int nSpacing )
	{
		int nError = 0;
		PrinterController curController = null;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{

			param.clear();
			param.add( nSpacing + "" );
			nError = curController.appendCommand( "l_rowspace", param, null );
		}
		return nError;
	}

	/**
	 * true is sent as "1" and false as "0".
	 */
	public int CPCL_SetBold( int nOID, boolean bEnable )
	{
		int nError = 0;
		PrinterController curController = null;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			param.clear();
			param.add( bEnable ? "1" : "0" );
			nError = curController.appendCommand( "l_bold", param, null );

		}
		return nError;
	}

	public int CPCL_InverseText( int nOID, boolean bEnable )
	{
		int nError = 0;
		PrinterController curController = null;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			param.clear();
			param.add( bEnable ? "1" : "0" );
			nError = curController.appendCommand( "l_opposite", param, null );
		}
		return nError;
	}
	/**
	 * The spacing goes under l_chchar_spac, the key LASCII_RowSpace also uses.
	 */
	public int CPCL_FontSpace( int nOID, int nSpacing )
	{
		int nError = 0;
		PrinterController curController = null;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			param.clear();
			param.add( nSpacing + "" );
			nError = curController.appendCommand( "l_chchar_spac", param, null );
		}
		return nError;
	}
	/**
	 * Maps 1 to CENTER and 2 to RIGHT; 0 and every other value, such as 5 or -1, reach the default
	 * label and become LEFT.
	 */
	public int CPCL_AlignType( int nOID, int nAlignType )
	{
		int nError = 0;
		PrinterController curController = null;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			param.clear();

			String szAlignType;
			switch ( nAlignType )
			{
				default:
				case 0:
					szAlignType = "LEFT";
					break;
				case 1:
					szAlignType = "CENTER";
					break;
				case 2:
					szAlignType = "RIGHT";
					break;
			}

			param.add( szAlignType );
			nError = curController.appendCommand( "l_align", param, null );

		}
		return nError;
	}
	public int CPCL_PrintString( int nOID, int nLocationX, int nLocationY, int nXmul, int nYmul, int nUnderline, int nReverse, String szData, String szCharset )
	{
		int nError = 0;
		PrinterController curController = null;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			// The l_text parameters are read by position: underline, reverse, packed size, X, Y,
			// text. The size packs X into the upper four bits, so nXmul 2 and nYmul 3 give 2 * 16
			// + 3 = 35, and a nYmul of 16 or more spills into the X bits.
			param.clear();

			//Under Line
			if( nUnderline == 0 )
			{
				// A zero underline is sent as an empty string rather than "0", so the slot is
				// present but blank.
				param.add( "" );
			}
			else
			{
				param.add( nUnderline + "" );
			}

			//Reverse Text.
			param.add(nReverse + "");

			// multiplication
			param.add( ( ( nXmul << 4 ) + nYmul ) + "" );
			// Location (X)
			param.add( nLocationX + "" );
			// Location (Y)
			param.add( nLocationY + "" );
			// text
			param.add( szData );

			nError = curController.appendCommand( "l_text", param, szCharset );
		}
		return nError;
	}

	/**
	 * Unknown barcode types fall to "128"; with no controller the method returns before touching
	 * param.
	 */
	public int CPCL_Print1DBarcode( int nOID, int nBarcodeID, int nLocationX, int nLocationY, int nNarrow, int nWide, int nHeight,
								   String szCode, String szCharset )
	{
		int nError = 0;
		PrinterController curController = null;
		String szBarcodeType = null;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			switch ( BarcodeType.fromValue(nBarcodeID))
			{
				case BT_UPCA:
					szBarcodeType = "UPCA";
					break;
				case BT_UPCE:
					szBarcodeType = "UPCE";
					break;
				case BT_EAN13:
					szBarcodeType = "EAN13";
					break;
				case BT_EAN8:
					szBarcodeType = "EAN8";
					break;
				case BT_CODE39:
					szBarcodeType = "39";
					break;
				case BT_CODEITF:
					szBarcodeType = "128";
					break;
				case BT_CODABAR:
					szBarcodeType = "CODABAR";
					break;
				case BT_CODE93:
					szBarcodeType = "93";
					break;
				case BT_CODE128:
					szBarcodeType = "128";
					break;
				default:
					szBarcodeType = "128";
					break;
			}
		}
		else
		{
			return nError;
		}

		// Order read under l_barcode_1dprint: an empty leading slot, type name, narrow, wide,
		// height, X, Y, code.
		param.clear();
		param.add( "" );
		param.add( szBarcodeType );
		param.add( nNarrow + "" );
		param.add( nWide + "" );
		param.add( nHeight + "" );
		param.add( nLocationX + "" );
		param.add( nLocationY + "" );
		param.add( szCode );

		nError = curController.appendCommand( "l_barcode_1dprint", param, szCharset );

		return nError;
	}

	/**
	 * The command key is chosen from the barcode type before the controller lookup, with unknown
	 * types treated as QR.
	 */
	public int CPCL_Print2DBarcode( int nOID, int nBarcodeID, int dDirection, int nXdirection, int nYdirection, int nLevel,int N,
								   String szCode, String szCharset )
	{
		int nError = 0;
		PrinterController curController = null;
		String szFuncType = null;

		switch ( BarcodeType.fromValue(nBarcodeID))
		{
			case BT_PDF417:
				szFuncType = "l_barcode_2dPDF417";
				break;
			case BT_QRcode:
				szFuncType = "l_barcode_2dQRCODE";
				break;
			case BT_DATAMATIC:
				szFuncType = "l_barcode_2dMATRIX";
				break;
			default:
				szFuncType =  "l_barcode_2dQRCODE";
				break;
		}

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			// Order sent: an empty first slot, direction, X, Y, N, then the code.
			param.clear();
			param.add( "" );
			param.add( dDirection + "" );
			param.add( nXdirection + "" );
			param.add( nYdirection + "" );
			param.add( N + "" );
			param.add( szCode );
			nError = curController.appendCommand( szFuncType, param, szCharset );
		}
		return nError;
	}

	/**
	 * Queues a line from (nX0, nY0) to (nX1, nY1) with its stroke width, as five decimal strings
	 * under l_draw_line.
	 */
	public int CPCL_PrintLine( int nOID, int nX0, int nY0, int nX1, int nY1, int Width )
	{
		int nError = 0;
		PrinterController curController = null;
		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			param.clear();
			param.add( nX0 + "" );
			param.add( nY0 + "" );
			param.add( nX1 + "" );
			param.add( nY1 + "" );
			param.add( Width + "" );

			nError = curController.appendCommand( "l_draw_line", param, null );
		}
		return nError;
	}

	/**
	 * Same five-value layout as CPCL_PrintLine, with the two values pairs read as corners, under
	 * l_draw_rectang.
	 */
	public int CPCL_PrintRectangle( int nOID, int nX0, int nY0, int nX1, int nY1, int nWidth )
	{
		int nError = 0;
		PrinterController curController = null;
		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			param.clear();
			param.add( nX0 + "" );
			param.add( nY0 + "" );
			param.add( nX1 + "" );
			param.add( nY1 + "" );
			param.add( nWidth + "" );

			nError = curController.appendCommand( "l_draw_rectang", param, null );
		}
		return nError;
	}

	//////////// ASCII Command function
	public int ASCII_CtrlPrintCRLF( int nOID, int nLineNum )
	{
		// Queues one crlf per requested line and returns the last result; a count of 0 or less
		// queues nothing and returns 0, the same value an unknown id gives.
		int i;
		int nError = 0;
		PrinterController curController = mPrinterAdapter.getController( nOID );

		if( curController != null )
		{
			for( i = 0; i < nLineNum; i++ )
			{
				nError = curController.appendData( "crlf", null,null, null );
			}
		}
		return nError;
	}

	/**
	 * Cut mode and feed length go as a two-element array under cutpaper, stored in m_dataPara
	 * before the controller check.
	 */
	public int ASCII_CtrlCutPaper( int nOID, int nCutMode, int nFeedPageLengh )
	{
		int nError = 0;
		PrinterController curController = mPrinterAdapter.getController( nOID );

		m_dataPara = new Integer[ 2 ];
		m_dataPara[ 0 ] = nCutMode;
		m_dataPara[ 1 ] = nFeedPageLengh;

		if( curController != null )
		{
			nError = curController.appendData( "cutpaper", m_dataPara, null, null );
		}
		return nError;
	}

	public int ASCII_CtrlBlackMark( int nOID )
	{
		int nError = 0;
		PrinterController curController = null;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			nError = curController.appendData( "blackmark", null, null, null );

		}
		return nError;
	}

	/**
	 * Queues the text with a null key, so the string itself is sent in the given charset with no
	 * command parameters.
	 */
	public int ASCII_PrintString( int nOID, String szData, String szCharset )
	{
		int nError = 0;
		PrinterController curController = null;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			nError = curController.appendData( null, null, szData, szCharset );
		}
		return nError;
	}

	/**
	 * Sends a nine-element array under text holding X, direction, the two multipliers and Y in the
	 * order the controller reads; X, Y, direction and the X multiplier each appear twice in that
	 * order.
	 */
	public int ASCII_PrintString( int nOID, int dDirection, int nXmul, int nYmul, int nLocationX, int nLocationY,
								 String szData, String szCharset )
	{
		int nError = 0;
		PrinterController curController = null;

		this.m_dataPara = new Integer[] { nLocationX, dDirection, nXmul, nYmul, nLocationY, nLocationX, nXmul, dDirection, nLocationY };
		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			nError = curController.appendData( "text", this.m_dataPara, szData, szCharset );
		}
		return nError;
	}

	/**
	 * Same text key as the nine-element overload, but with a four-element array: X, Y, direction,
	 * font.
	 */
	public int ASCII_PrintString( int nOID, int nLocationX, int nLocationY, int dDirection, int nFont, String szData,
								 String szCharset )
	{
		int nError = 0;
		PrinterController curController = null;

		m_dataPara = new Integer[] { nLocationX, nLocationY, dDirection, nFont };
		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			nError = curController.appendData( "text", this.m_dataPara, szData, szCharset );
		}
		return nError;
	}

	/**
	 * Five decimal strings under draw_line through appendCommand; ASCII_PrintLine can send the
	 * same line as integer bytes instead.
	 */
	public int ASCII2_PrintLine( int nOID, int nX0, int nY0, int nX1, int nY1, int Width )
	{
		int nError = 0;
		PrinterController curController = null;
		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			param.clear();
			param.add( nX0 + "" );
			param.add( nY0 + "" );
			param.add( nX1 + "" );
			param.add( nY1 + "" );
			param.add( Width + "" );

			nError = curController.appendCommand( "draw_line", param, null );
		}
		return nError;
	}

	/**
	 * Writes srcBufLen bytes from the start of srcBuf with writeRaw, outside the queued commands;
	 * no check here compares srcBufLen to the array length.
	 */
	public int ASCII_PrintBuffer( int nOID, byte[] srcBuf, int srcBufLen )
	{
		int nError = 0;
		PrinterController curController = null;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			nError = curController.writeRaw( srcBuf, 0, srcBufLen );
		}
		return nError;
	}

	/**
	 * Uses a local array rather than m_dataPara, so this call leaves the shared buffer as it was.
	 */
	public int ASCII_PrintFlashPic( int nOID, int nIndex )
	{
		int nError = 0;
		PrinterController curController = null;
		Integer[] sendDataPara = new Integer[ 1 ];

		sendDataPara[ 0 ] = nIndex;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			nError = curController.appendData( "printflsbitmap", sendDataPara, null, null );
		}
		return nError;
	}


	/**
	 * With an interval the order is narrow, wide, interval, height, type id, and the code is
	 * encoded as gb2312 since there is no charset parameter.
	 */
	public int ASCII_Print1DBarcode( int nOID, int nBarcodeID, int nNarrow, int nWide, int nHeight, int nInterval,
									String szCode )
	{
		int nError = 0;
		PrinterController curController = null;

		m_dataPara = new Integer[ 5 ];
		m_dataPara[ 0 ] = nNarrow;
		m_dataPara[ 1 ] = nWide;
		m_dataPara[ 2 ] = nInterval;
		m_dataPara[ 3 ] = nHeight;
		m_dataPara[ 4 ] = nBarcodeID;
		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			nError = curController.appendData( "barcode_1dprint", m_dataPara, szCode, "gb2312" );
		}
		return nError;
	}

	/**
	 * Without an interval the order is height, wide, narrow, type id, then the code length in
	 * chars. For id 73 the code gets a {B prefix first, so "ABC" becomes "{BABC" and the length
	 * slot holds 5.
	 */
	public int ASCII_Print1DBarcode( int nOID, int nBarcodeID, int nNarrow, int nWide, int nHeight,
									String szCode )
	{
		int nError = 0;
		PrinterController curController = null;

		String szPrtBfr = szCode;

		if( nBarcodeID == 73 )
		{
			// code set B prefix
			szPrtBfr = "{B";
			szPrtBfr = szPrtBfr + szCode;
		}

		m_dataPara = new Integer[ 5 ];
		m_dataPara[ 0 ] = nHeight;
		m_dataPara[ 1 ] = nWide;
		m_dataPara[ 2 ] = nNarrow;
		m_dataPara[ 3 ] = nBarcodeID;
		m_dataPara[ 4 ] = szPrtBfr.length();
		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			nError = curController.appendData( "barcode_1dprint", m_dataPara, szPrtBfr, "gb2312" );
		}
		return nError;
	}

	/**
	 * Maps the type to a key, unknown types going to QR, and sends X, level, Y, then the gb2312
	 * byte length split into low and high bytes.
	 */
	public int ASCII_Print2DBarcode( int nOID, int nBarcodeID, String szCode, int nXdirection, int nLevel, int nYdirection )
	{
		int nError = 0;
		Integer[] m_sendData;
		PrinterController curController = null;

		String szFuncType = null;

		switch ( BarcodeType.fromValue(nBarcodeID)){
			case BT_PDF417:
				szFuncType = "barcode_2dPDF417";
				break;
			case BT_QRcode:
				szFuncType = "barcode_2dQRCODE";
				break;
			case BT_DATAMATIC:
				szFuncType = "barcode_2dMATRIX";
				break;
			default:
				szFuncType = "barcode_2dQRCODE";
				break;
		}

		m_sendData = new Integer[ 5 ];
		m_sendData[ 0 ] = nXdirection;
		m_sendData[ 1 ] = nLevel;
		m_sendData[ 2 ] = nYdirection;
		try
		{
			// A 300-byte code gives 300 % 256 = 44 and 300 / 256 = 1. If gb2312 were unsupported
			// the catch only prints the trace, leaving slots 3 and 4 null.
			m_sendData[ 3 ] = szCode.getBytes( "gb2312" ).length % 256;
			m_sendData[ 4 ] = szCode.getBytes( "gb2312" ).length / 256;
		}
		catch( UnsupportedEncodingException e )
		{
			e.printStackTrace();
		}

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			nError = curController.appendData( szFuncType, m_sendData, szCode, "gb2312" );
		}
		return nError;
	}

	/**
	 * Sets tab stops and then prints one line split at them: szTabsData gives the stops and szLine
	 * the pieces, the first sent as text and each later one as tab.
	 */
	public int ASCII_PrintTabString( int nOID, byte[] szTabsData, ArrayList szLine, String szCharset )
	{
		int nError;
		PrinterController curController = null;
		nError = 0;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			// Each tab byte is read unsigned and a 0 is added at the end: {8, 16} becomes {8, 16,
			// 0}, and a byte of (byte) 200, stored as -56, is sent as 200.
			m_dataPara = new Integer[ szTabsData.length + 1 ];
			for( int i = 0; i < szTabsData.length; i++ )
			{
				m_dataPara[ i ] = ( szTabsData[ i ] & 0xFF );
			}
			m_dataPara[ szTabsData.length ] = 0;

			nError = curController.appendData( "tabposition", m_dataPara, null, null );

			// A 0 from the tabposition step returns 0 here, so no text is queued in that case.
			if( nError == 0 )
			{
				return nError;
			}

			// The text command gets nine zeros, the same array length as the nine-value
			// ASCII_PrintString overload.
			m_dataPara = new Integer[ 9 ];
			m_dataPara[ 0 ] = 0;
			m_dataPara[ 1 ] = 0;
			m_dataPara[ 2 ] = 0;
			m_dataPara[ 3 ] = 0;
			m_dataPara[ 4 ] = 0;
			m_dataPara[ 5 ] = 0;
			m_dataPara[ 6 ] = 0;
			m_dataPara[ 7 ] = 0;
			m_dataPara[ 8 ] = 0;

			// This first piece's result is not kept; only the last tab call's result is returned,
			// and an empty szLine throws IndexOutOfBoundsException at get(0).
			curController.appendData( "text", m_dataPara, (String) szLine.get( 0 ), szCharset );

			for( int i = 1; i < szLine.size(); i++ )
			{
				nError = curController.appendData( "tab", null, (String) szLine.get( i ), szCharset );
			}

		}

		return nError;
	}

	public int ASCII_CtrlReset( int nOID )
	{
		int nError = 0;
		PrinterController curController = null;
		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			nError = curController.appendData( "init_printer", null, null, null );
		}
		return nError;
	}

	/**
	 * Font size plus packed multipliers: nXmul 1 and nYmul 2 give (1 << 4) + 2 = 18.
	 */
	public int ASCII_CtrlSetFont( int nOID, int nSize, int nXmul, int nYmul )
	{
		int nError = 0;
		m_dataPara = new Integer[ 2 ];
		PrinterController curController = mPrinterAdapter.getController( nOID );

		m_dataPara[ 0 ] = nSize;
		m_dataPara[ 1 ] = (nXmul << 4) + nYmul;

		if( curController != null )
		{
			nError = curController.appendData( "font", m_dataPara, null, null );
		}
		return nError;
	}

	public int ASCII_CtrlFeedLines( int nOID, int nLineHeight )
	{
		int nError = 0;
		PrinterController curController = mPrinterAdapter.getController( nOID );

		m_dataPara = new Integer[ 1 ];
		m_dataPara[ 0 ] = nLineHeight;

		if( curController != null )
		{
			nError = curController.appendData( "feedlines", m_dataPara, null, null );
		}
		return nError;
	}

	/**
	 * Queues two settings in turn, each split into low and high bytes, so 600 gives 88 and 2. The
	 * same array object is refilled for the second call, and only the printwidth result is
	 * returned. An unknown id returns before m_dataPara is touched.
	 */
	public int ASCII_CtrlPrintPosition( int nOID, int nBaseLineXPos, int nPrintableAreaLeft )
	{
		int nError = 0;
		PrinterController curController = mPrinterAdapter.getController( nOID );

		if( curController == null )
		{
			return nError;
		}
		m_dataPara = new Integer[ 2 ];
		m_dataPara[ 0 ] = nBaseLineXPos % 256;
		m_dataPara[ 1 ] = nBaseLineXPos / 256;

		curController.appendData( "leftmargin", m_dataPara, null, null );

		m_dataPara[ 0 ] = nPrintableAreaLeft % 256;
		m_dataPara[ 1 ] = nPrintableAreaLeft / 256;

		nError = curController.appendData( "printwidth", m_dataPara, null, null );

		return nError;
	}

	/**
	 * true queues 1 and false 0 under opposite.
	 */
	public int ASCII_CtrlOppositeColor( int nOID, boolean bEnable )
	{
		int nError = 0;
		PrinterController curController = null;

		m_dataPara = new Integer[ 1 ];
		m_dataPara[ 0 ] = (bEnable ? 1 : 0);
		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			nError = curController.appendData( "opposite", m_dataPara, null, null );
		}
		return nError;
	}

	public int ASCII_CtrlSetLineSpace( int nOID, int nLineSpace )
	{
		int nError = 0;
		PrinterController curController = null;
		m_dataPara = new Integer[ 1 ];
		m_dataPara[ 0 ] = nLineSpace;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			nError = curController.appendData( "linespace", m_dataPara, null, null );
		}
		return nError;
	}

	/**
	 * The alignment number is passed through as is, where CPCL_AlignType turns it into a name.
	 */
	public int ASCII_CtrlAlignType( int nOID, int nAlignType )
	{
		int nError = 0;
		PrinterController curController = null;
		m_dataPara = new Integer[ 1 ];
		m_dataPara[ 0 ] = nAlignType;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			nError = curController.appendData( "align", m_dataPara, null, null );
		}
		return nError;
	}

	/**
	 * Bold is queued under dupprint as 1 or 0.
	 */
	public int ASCII_SetBold( int nOID, boolean bEnable )
	{
		int nError = 0;
		PrinterController curController = null;

		m_dataPara = new Integer[ 1 ];
		m_dataPara[ 0 ] = ((bEnable) ? 1 : 0);

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			nError = curController.appendData( "dupprint", m_dataPara, null, null );
		}
		return nError;
	}

	/**
	 * Coordinates are multiplied by 8 through the shift before the byte split: nXpos 50 becomes
	 * 400, sent as 144 and 1. An input of 8192 or more gives a high byte above 255.
	 */
	public int ASCII_FloatPosition( int nOID, int nXpos, int nYpos )
	{
		int nError = 0;
		PrinterController curController = null;

		m_dataPara = new Integer[ 4 ];

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			m_dataPara[ 0 ] = ( nXpos << 3 ) % 256;
			m_dataPara[ 1 ] = ( nXpos << 3 ) / 256;

			m_dataPara[ 2 ] = ( nYpos << 3 ) % 256;
			m_dataPara[ 3 ] = ( nYpos << 3 ) / 256;

			nError = curController.appendData( "floatposition", m_dataPara, null, null );
		}

		return nError;
	}

	/**
	 * Unlike ASCII_FloatPosition, values are split without scaling: 300 goes as 44 and 1.
	 */
	public int ASCII2_AbsolutePosition( int nOID, int nXpos, int nYpos )
	{
		int nError = 0;
		PrinterController curController = null;

		m_dataPara = new Integer[ 4 ];

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			m_dataPara[ 0 ] = nXpos % 256;
			m_dataPara[ 1 ] = nXpos / 256;

			m_dataPara[ 2 ] = nYpos % 256;
			m_dataPara[ 3 ] = nYpos / 256;

			nError = curController.appendData( "absoluteposition", m_dataPara, null, null );
		}

		return nError;
	}

	/**
	 * Same byte layout as ASCII2_AbsolutePosition, under relativeposition.
	 */
	public int ASCII2_RelativePosition( int nOID, int nXpos, int nYpos )
	{
		int nError = 0;
		PrinterController curController = null;

		m_dataPara = new Integer[ 4 ];

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			m_dataPara[ 0 ] = nXpos % 256;
			m_dataPara[ 1 ] = nXpos / 256;

			m_dataPara[ 2 ] = nYpos % 256;
			m_dataPara[ 3 ] = nYpos / 256;

			nError = curController.appendData( "relativeposition", m_dataPara, null, null );
		}

		return nError;
	}

	/**
	 * Sends m_dataPara as the most recent call on this instance left it; Driect_CPCLData calls
	 * this right after CON_PageEnd.
	 */
	public int ASCII2_CtrlLabelPage( int nOID )
	{
		int nError = 0;
		PrinterController curController = null;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			nError = curController.appendData( "label", m_dataPara, null, null );
		}

		return nError;
	}

	/**
	 * Sends the fixed values 0, 70 and 70 under cashdraw, building the array only when a
	 * controller exists.
	 */
	public int ASCII_CtrlCashDraw( int nOID )
	{
		int nError = 0;
		PrinterController curController = null;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			m_dataPara = new Integer[ 3 ];

			m_dataPara[ 0 ] = 0;
			m_dataPara[ 1 ] = 70;
			m_dataPara[ 2 ] = 70;

			nError = curController.appendData( "cashdraw", m_dataPara, null, null );
		}

		return nError;
	}

	/**
	 * Caller-chosen control values follow a first element fixed at 0.
	 */
	public int ASCII_CtrlCashDraw( int nOID, int nCtrlChar1, int nCtrlChar2 )
	{
		int nError = 0;
		PrinterController curController = null;

		m_dataPara = new Integer[ 3 ];
		m_dataPara[ 0 ] = 0;
		m_dataPara[ 1 ] = nCtrlChar1;
		m_dataPara[ 2 ] = nCtrlChar2;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			nError = curController.appendData( "cashdraw", m_dataPara, null, null );
		}

		return nError;
	}

	public int ASCII_CtrlCashDraw( int nOID, int nSelectPin, int nCtrlChar1, int nCtrlChar2 )
	{
		int nError = 0;
		PrinterController curController = null;

		m_dataPara = new Integer[ 3 ];
		m_dataPara[ 0 ] = 0;
		m_dataPara[ 1 ] = nCtrlChar1;
		m_dataPara[ 2 ] = nCtrlChar2;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			nError = curController.appendData( "cashdraw", m_dataPara, null, null );
		}

		return nError;
	}

	//////////// EPL Command funnction
	public int EPL_PrintString( int nOID, int nXpos, int nYpos, int nXmul, int nYmul, int nFont, boolean bReverse,
							   int nRotate, String szPrintData, String szCharset )
	{
		// EPL text order: X, Y, font, rotation, width and height multipliers, reverse flag, text;
		// the reverse flag becomes R or N.
		int nError = 0;
		PrinterController curController = null;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{

			param.clear();
			param.add( nXpos + "" );// x coordinate
			param.add( nYpos + "" );// y coordinate
			param.add( nFont + "" );// font
			param.add( nRotate + "" );// rotation
			param.add( nXmul + "" );// Widthmode
			param.add( nYmul + "" );// Heightmode
			param.add( bReverse ? "R" : "N" );// Reverse
			param.add( szPrintData );// content
			nError = curController.appendCommand( "text", this.param, szCharset );
		}
		return nError;
	}

	/**
	 * Unknown types, CODEITF and CODE128 are all sent as type 1 in EPL.
	 */
	public int EPL_Print1DBarcode( int nOID, int nBarcodeID, int nXpos, int nYpos, int nWide,
								  int nNarrow, int nRotate, int nHeightMode, boolean bPrintNum,String szCode, String szCharset )
	{
		int nError = 0;
		String szBarcodeType = "";
		PrinterController curController = null;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			switch ( BarcodeType.fromValue(nBarcodeID)){
				case BT_UPCA:
					szBarcodeType = "UA0";
					break;
				case BT_UPCE:
					szBarcodeType = "UE0";
					break;
				case BT_EAN13:
					szBarcodeType = "E30";
					break;
				case BT_EAN8:
					szBarcodeType = "E80";
					break;
				case BT_CODE39:
					szBarcodeType = "3";
					break;
				case BT_CODEITF:
					szBarcodeType = "1";
					break;
				case BT_CODABAR:
					szBarcodeType = "K";
					break;
				case BT_CODE93:
					szBarcodeType = "9";
					break;
				case BT_CODE128:
					szBarcodeType = "1";
					break;
				default:
					szBarcodeType = "1";
					break;
			}

			// Order: X, Y, height, type, narrow, wide, rotation, readable flag, code. Height comes
			// before type here, the reverse of the TSPL order, and the readable flag becomes B or
			// N.
			param.clear();
			param.add( nXpos + "" );// x coordinate
			param.add( nYpos + "" );// y coordinate
			param.add( nHeightMode + "" );
			param.add( szBarcodeType );
			param.add( nNarrow + "" );// Narrow line
			param.add( nWide + "" );// Wide line
			param.add( nRotate + "" );// rotation
			param.add(bPrintNum ? "B" : "N");
			param.add( szCode );// Print content
			nError = curController.appendCommand( "barcode_1dprint", this.param, szCharset );
		}
		return nError;
	}

	/**
	 * Both the command key and a one-letter prefix come from the barcode type, and the prefix is
	 * joined with ecc_level, so QR with level 2 sends "s2" and PDF417 with level 3 sends "y3".
	 */
	public int EPL_Print2DBarcode( int nOID, int nBarcodeID, int nXpos, int nYpos, int NarrowWidth, int nUnused, int ecc_level, String szCode, String szCharset ) {

		int nError = 0;
		String szPrtBfr = null;
		String szFuncType = null;
		PrinterController curController = null;

		switch ( BarcodeType.fromValue(nBarcodeID)){
			case BT_PDF417:
				szFuncType = "barcode_2dPDF417";
				szPrtBfr = "y";
				break;
			case BT_QRcode:
				szFuncType = "barcode_2dQRCODE";
				szPrtBfr = "s";
				break;
			case BT_DATAMATIC:
				szFuncType = "barcode_2dMATRIX";
				szPrtBfr = "h";
				break;
			default:
				szFuncType = "barcode_2dQRCODE";
				szPrtBfr = "s";
				break;
		}

		if ((curController = mPrinterAdapter.getController(nOID)) != null) {
			param.clear();
			param.add(nXpos + ""); // x coordinate
			param.add(nYpos + ""); // y coordinates
			param.add(szPrtBfr + ecc_level);
			param.add(szCode); // Print the content
			nError = curController.appendCommand(szFuncType, this.param, szCharset);
		}

		return nError;
	}

	/**
	 * Four coordinates only, with no stroke width, unlike CPCL_PrintLine.
	 */
	public int EPL_PrintLine( int nOID, int nXpos, int nYpos, int x1, int y1 )
	{
		int nError = 0;
		PrinterController curController = null;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			param.clear();
			param.add( nXpos + "" );
			param.add( nYpos + "" );
			param.add( x1 + "" );
			param.add( y1 + "" );
			nError = curController.appendCommand( "draw_line", param, null );
		}
		return nError;
	}

	////////////TSPL Command function
	public int TSPL_PrintString(int nOID, int nXpos, int nYpos, int nXmul, int nYmul, int nRotate, boolean bReverse,
			int nFont, String szCode, String szCharset)
	{
		// Order: X, Y, rotation, font, X and Y multipliers, reverse flag, text.
		int nError = 0;
		PrinterController curController = null;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null ) {
			param.clear();
			param.add(nXpos + ""); // x coordinate
			param.add(nYpos + ""); // y coordinate
			param.add(nRotate + "");// rotation
			// Fonts up to 8 go as their number; above 8, 9 and 10 select named font files and any
			// other value, such as 12, sends K.
			if (nFont > 8) {// The font value is greater than 8
				String fontName = "K";

				switch (nFont) {
					case 9:
						fontName = "TST24.BF2";
						break;
					case 10:
						fontName = "TSS24.BF2";
						break;
					default:
						fontName = "K";
						break;

				}
				param.add(fontName);// The internal font value is greater than 8
			} else {
				param.add(nFont + "");// internal font
			}
			param.add(nXmul + "");// Xmul direction
			param.add(nYmul + "");// Ymul direction
			param.add(bReverse ? "R" : "N");// Reverse
			param.add(szCode);// Print content
			nError = curController.appendCommand("text", this.param, szCharset);
		}
		return nError;
	}
	/**
	 * TSPL names differ from the CPCL ones for CODEITF and CODABAR; unknown types go as 128. With
	 * no controller the method returns before touching param.
	 */
	public int TSPL_Print1DBarcode( int nOID, int nBarcodeID, int nXpos, int nYpos, int Xmul, int narrow, int height, int wide, int rotation, String szCode, String szCharset )
	{
		int nError = 0;
		PrinterController curController = null;
		String szBarcodeType = null;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			switch ( BarcodeType.fromValue(nBarcodeID))
			{
				case BT_UPCA:
					szBarcodeType = "UPCA";
					break;
				case BT_UPCE:
					szBarcodeType = "UPCE";
					break;
				case BT_EAN13:
					szBarcodeType = "EAN13";
					break;
				case BT_EAN8:
					szBarcodeType = "EAN8";
					break;
				case BT_CODE39:
					szBarcodeType = "39";
					break;
				case BT_CODEITF:
					szBarcodeType = "ITF14";
					break;
				case BT_CODABAR:
					szBarcodeType = "CODA";
					break;
				case BT_CODE93:
					szBarcodeType = "93";
					break;
				case BT_CODE128:
					szBarcodeType = "128";
					break;
				default:
					szBarcodeType = "128";
					break;
			}
		}
		else
		{
			return nError;
		}
			// Order: X, Y, type, height, rotation, wide, narrow, Xmul, code.
			param.clear();
			param.add( nXpos + "" );// x coordinate
			param.add( nYpos + "" );// y coordinate
			param.add( szBarcodeType );
			param.add( height + "" );
			param.add( rotation + "" );
			param.add( wide + "" );
			param.add( narrow + "" );
			param.add( Xmul + "" );
			param.add( szCode );// content
			nError = curController.appendCommand( "barcode_1dprint", this.param, szCharset );

		return nError;
	}

	/**
	 * The key is chosen before the controller lookup; only X, Y, ecc_level and the code are sent.
	 */
	public int TSPL_Print2DBarcode( int nOID, int nBarcodeID, int nXpos, int nYpos, int ecc_level, String szCode, String szCharset )
	{
		String szFuncType;
		PrinterController curController = null;
		int nError = 0;

		switch ( BarcodeType.fromValue(nBarcodeID))
		{
			case BT_PDF417:
				szFuncType = "barcode_2dPDF417";
				break;
			case BT_QRcode:
				szFuncType = "barcode_2dQRCODE";
				break;
			case BT_DATAMATIC:
				szFuncType = "barcode_2dMATRIX";
				break;
			default:
				szFuncType = "barcode_2dQRCODE";
				break;
		}

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			param.clear();
			param.add( nXpos + "" );// x coordinate
			param.add( nYpos + "" );// y coordinate
			param.add( ecc_level + "" );// error correction level
			param.add( szCode );// Print content
			nError = curController.appendCommand( szFuncType, this.param, szCharset );
		}
		return nError;
	}

	public int TSPL_PrintLine( int nOID, int nXpos, int nYpos, int x1, int y1 )
	{
		int nError = 0;
		PrinterController curController = null;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			param.clear();
			param.add( nXpos + "" );
			param.add( nYpos + "" );
			param.add( x1 + "" );
			param.add( y1 + "" );
			nError = curController.appendCommand( "draw_line", param, null );
		}
		return nError;
	}

	/**
	 * Two corners and the stroke width go under draw_rectang.
	 */
	public int TSPL_PrintRectangle( int nOID, int nX0, int nY0, int nX1, int nY1, int Width )
	{
		int nError = 0;
		PrinterController curController = null;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			param.clear();
			param.add( nX0 + "" );
			param.add( nY0 + "" );
			param.add( nX1 + "" );
			param.add( nY1 + "" );
			param.add( Width + "" );

			nError = curController.appendCommand( "draw_rectang", param, null );
		}
		return nError;
	}


	/////////////////////////Drawing Common Function///////////////////////////
	public int DRAW_SetRotate( int nOID, int nAngle )
	{
		// Drawing calls work on the BitmapPrinter page rather than the controller queue and return
		// 1 on success, 0 when nOID has no page. The angle goes through PageRotation.fromValue.
		int nError = 0;
		BitmapPrinter printer = null;

		if( ( printer = mPrinterAdapter.getPrinter( nOID ) ) != null )
		{
			printer.setRotation( PageRotation.fromValue( nAngle ) );
			nError = 1;
		}
		return nError;
	}


	/**
	 * Both the page and the controller must exist or nothing changes; with no return value a
	 * caller cannot tell which case happened. The controller's firstPage is set to true along with
	 * the new threshold.
	 */
	public void DRAW_SetPhotoThreshold( int nOID, int nThresholdValue )
	{
		PrinterController curController = mPrinterAdapter.getController( nOID );

		BitmapPrinter printer = mPrinterAdapter.getPrinter( nOID );
		if( ( printer != null ) && ( curController != null ) )
		{
			printer.setThreshold( nThresholdValue );
			curController.firstPage = true;
		}
	}

	/**
	 * This and the next three setters change static state in ShapeDrawer or FontDrawer, so a
	 * setting applies to later drawing on every id, and each returns 1.
	 */
	public int DRAW_SetLineWidth( int lineWidth )
	{
		ShapeDrawer.setLineWidth( lineWidth );
		return 1;
	}

	public int DRAW_SetLineStyle( Paint.Style paintStyle )
	{
		ShapeDrawer.setLineStyle( paintStyle );
		return 1;
	}

	public int DRAW_SetFillMode( boolean fill )
	{
		ShapeDrawer.setFillMode( fill );
		return 1;
	}

	public int DRAW_SetFont( boolean isBold, float fontScaleX, boolean isItalic, Typeface typeface, int iFontSize )
	{
		FontDrawer.setFont( isBold, fontScaleX, isItalic, typeface, iFontSize );
		return 1;
	}

	/**
	 * Copies the Width by Height region at (cenX, cenY) of the page bitmap rotated by Angle, then
	 * draws a blank ARGB_4444 bitmap of that size and the rotated copy back at the same point.
	 * Both bitmaps stay on the page as cacheBitmap and spareBitmap. Bitmap.createBitmap throws
	 * IllegalArgumentException when the region runs past the page bitmap.
	 */
	public int DRAW_CreateRotalBlock( int nOID, int cenX, int cenY, int Width, int Height, int Angle )
	{
		int nError = 0;
		BitmapPrinter printer = null;

		if( ( printer = mPrinterAdapter.getPrinter( nOID ) ) != null )
		{
			Matrix matrix = new Matrix();

			matrix.postRotate( Angle );// angle
			printer.spareBitmap = Bitmap.createBitmap( printer.bitmap, cenX, cenY, Width, Height, matrix, true );
			printer.cacheBitmap = Bitmap.createBitmap( Width, Height, Bitmap.Config.ARGB_4444 );

			printer.canvas.drawBitmap( printer.cacheBitmap, cenX, cenY, null );
			printer.canvas.drawBitmap( printer.spareBitmap, cenX, cenY, null );
			nError = 1;
		}

		return nError;
	}

	/**
	 * Draws with ShapeDrawer's current width, style and fill from the DRAW_Set calls;
	 * Driect_CPCLData sets the width just before each line.
	 */
	public int DRAW_PrintLine( int nOID, int nX0, int nY0, int nX1, int nY1 )
	{
		int nError = 0;
		BitmapPrinter printer = null;

		if( ( printer = mPrinterAdapter.getPrinter( nOID ) ) != null )
		{
			ShapeDrawer.drawLine( printer, nX0, nY0, nX1, nY1 );
			nError = 1;
		}

		return nError;
	}

	/**
	 * Same pattern as DRAW_PrintLine, with a center and radius.
	 */
	public int DRAW_PrintCircle( int nOID, int cenX, int cenY, int radius )
	{
		int nError = 0;
		BitmapPrinter printer = null;

		if( ( printer = mPrinterAdapter.getPrinter( nOID ) ) != null )
		{
			ShapeDrawer.drawCircle( printer, cenX, cenY, radius );
			nError = 1;
		}

		return nError;
	}

	/**
	 * Start and end corners go to ShapeDrawer, which applies the current fill mode.
	 */
	public int DRAW_PrintRectangle( int nOID, int Xs, int Ys, int Xe, int Ye )
	{
		int nError = 0;
		BitmapPrinter printer = null;

		if( ( printer = mPrinterAdapter.getPrinter( nOID ) ) != null )
		{
			ShapeDrawer.drawRectangle( printer, Xs, Ys, Xe, Ye );
			nError = 1;
		}

		return nError;
	}

	/**
	 * The oval is bounded by the two corners given.
	 */
	public int DRAW_PrintOval( int nOID, int Xs, int Ys, int Xe, int Ye )
	{
		int nError = 0;
		BitmapPrinter printer = null;

		if( ( printer = mPrinterAdapter.getPrinter( nOID ) ) != null )
		{
			ShapeDrawer.drawOval( printer, Xs, Ys, Xe, Ye );
			nError = 1;
		}

		return nError;
	}

	/**
	 * FontDrawer draws with the font last set by DRAW_SetFont; Escapement is passed on unchanged,
	 * and Driect_CPCLData passes 20.
	 */
	public int DRAW_PrintText( int nOID, int XStartPoint, int YStartPoint, String szPrintData, int Escapement )
	{
		int nError = 0;
		BitmapPrinter printer = null;

		if( ( printer = mPrinterAdapter.getPrinter( nOID ) ) != null )
		{
			FontDrawer.printText( printer, XStartPoint, YStartPoint, szPrintData, Escapement );
			nError = 1;
		}

		return nError;
	}

	/**
	 * Xe and Ye are a target width and height, not end coordinates: a 200 by 100 image with Xe 400
	 * and Ye 50 is scaled by 2.0 and 0.5. If either is 0 the image keeps its own size. The
	 * position goes through toBitmapX and toBitmapY, and the page path is reset afterwards.
	 */
	public int DRAW_PrintPicture( int nOID, String Filename, int Xs, int Ys, int Xe, int Ye )
	{
		int nError = 0;
		boolean bError = true;
		BitmapPrinter printer = null;

		if( ( printer = mPrinterAdapter.getPrinter( nOID ) ) != null )
		{
			Bitmap bitmap = null;
			Bitmap xbm = null;

			// A null name or a file BitmapFactory cannot decode returns 0 before any drawing.
			if( Filename == null )
			{
				return 0;
			}

			if( ( bitmap = BitmapFactory.decodeFile( Filename ) ) == null )
			{
				return 0;
			}

			if( ( Xe == 0 ) || ( Ye == 0 ) )
			{
				printer.canvas.drawBitmap( bitmap, printer.toBitmapX( Xs ), printer.toBitmapY( Ys ), new Paint() );
			}
			else
			{
				Matrix matrix = new Matrix();

				float scaleWidth = ( (float) Xe ) / bitmap.getWidth();  // calculate the scale ratio
				float scaleHeight = ( (float) Ye ) / bitmap.getHeight();
				matrix.postScale( scaleWidth, scaleHeight ); // Scaled picture
				xbm = Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false );

				printer.canvas.drawBitmap( xbm, printer.toBitmapX( Xs ), printer.toBitmapY( Ys ), new Paint() );
			}

			printer.path.reset();

			// bError is never changed, so each run that reaches this point returns 1.
			if( bError == true )
			{
				nError = 1;
			}
		}

		return nError;
	}

	/**
	 * Same rules as the file overload, but decodes from the stream, which is left open here.
	 */
	public int DRAW_PrintPicture( int nOID, InputStream fileStream, int Xs, int Ys, int Xe, int Ye )
	{
		int nError = 0;
		boolean bError = true;
		BitmapPrinter printer = null;

		if( ( printer = mPrinterAdapter.getPrinter( nOID ) ) != null )
		{
			Bitmap bitmap = null;
			Bitmap xbm = null;

			if( fileStream == null )
			{
				return 0;
			}

			if( ( bitmap = BitmapFactory.decodeStream( fileStream ) ) == null )
			{
				return 0;
			}

			if( ( Xe == 0 ) || ( Ye == 0 ) )
			{
				printer.canvas.drawBitmap( bitmap, printer.toBitmapX( Xs ), printer.toBitmapY( Ys ), new Paint() );
			}
			else
			{
				Matrix matrix = new Matrix();

				float scaleWidth = ( (float) Xe ) / bitmap.getWidth();  // calculate the scale ratio
				float scaleHeight = ( (float) Ye ) / bitmap.getHeight();
				matrix.postScale( scaleWidth, scaleHeight ); // Scaled picture
				xbm = Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false );

				printer.canvas.drawBitmap( xbm, printer.toBitmapX( Xs ), printer.toBitmapY( Ys ), new Paint() );
			}

			printer.path.reset();

			if( bError == true )
			{
				nError = 1;
			}
		}

		return nError;
	}

	/**
	 * Draws a caller-supplied bitmap with the same size rule: a 0 in Xe or Ye keeps its size.
	 */
	public int DRAW_PrintPicture( int nOID, Bitmap bitmap, int Xs, int Ys, int Xe, int Ye )
	{
		int nError = 0;
		boolean bError = true;
		BitmapPrinter printer = null;

		if( ( printer = mPrinterAdapter.getPrinter( nOID ) ) != null )
		{
			Bitmap xbm = null;

			if( bitmap == null )
			{
				return 0;
			}

			if( ( Xe == 0 ) || ( Ye == 0 ) )
			{
				printer.canvas.drawBitmap( bitmap, printer.toBitmapX( Xs ), printer.toBitmapY( Ys ), new Paint() );
			}
			else
			{
				Matrix matrix = new Matrix();

				float scaleWidth = ( (float) Xe ) / bitmap.getWidth();  // calculate the scale ratio
				float scaleHeight = ( (float) Ye ) / bitmap.getHeight();
				matrix.postScale( scaleWidth, scaleHeight ); // Scaled picture
				xbm = Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false );

				printer.canvas.drawBitmap( xbm, printer.toBitmapX( Xs ), printer.toBitmapY( Ys ), new Paint() );
			}

			printer.path.reset();

			if( bError == true )
			{
				nError = 1;
			}
		}

		return nError;
	}

	/**
	 * BarcodeDrawer does the encoding and drawing; its false result becomes 0.
	 */
	public int DRAW_Print1D2DBarcode( int nOID, int nBarcodeID, int Xs, int Ys, int Xe, int Ye, String szCode, int Angle )
	{
		int nError = 0;
		boolean bError;
		BitmapPrinter printer = null;

		if( ( printer = mPrinterAdapter.getPrinter( nOID ) ) != null )
		{
			bError = BarcodeDrawer.printBarcode( printer, BarcodeType.fromValue(nBarcodeID), szCode, Xs, Ys, Xe, Ye, Angle );
			if( bError == true )
			{
				nError = 1;
			}
		}

		return nError;
	}

	/**
	 * Shortcut with an angle of 0.
	 */
	public int DRAW_Print1D2DBarcode( int nOID, int nBarcodeID, int Xs, int Ys, int Xe, int Ye, String szCode )
	{
		return DRAW_Print1D2DBarcode( nOID, nBarcodeID, Xs, Ys, Xe, Ye, szCode, 0 );
	}

	/**
	 * nOID is not looked up; drawTable runs without a page, so the result depends only on
	 * drawTable, even for an unknown id.
	 */
	public int DRAW_Table( int nOID, int Xs, int Ys, int Xe, int Ye, int column, int row, int[] laneWidth, int[] rowHeight, int lineWidth )
	{
		int nError = 0;
		boolean bError;
		bError = BarcodeDrawer.drawTable( Xs, Ys, column, row, laneWidth, rowHeight, Xe, Ye, lineWidth );
		if( bError == true )
		{
			nError = 1;
		}

		return nError;
	}

	/**
	 * Each alignment and border int is turned into its enum with fromValue; the arrays are
	 * converted separately, with no check here that their lengths match each other or strContent.
	 */
	public int DRAW_TableRow( int nOID, boolean[] isBlack, String[] strContent, int[] sizeContent, int[] alignContent, int[] lineStyle )
	{
		int nError = 0;
		boolean bError;
		BitmapPrinter printer = null;

		if( ( printer = mPrinterAdapter.getPrinter( nOID ) ) != null )
		{
			CellAlign[] xAlignContent = new CellAlign[ alignContent.length ];
			CellBorder[] xLineStyle = new CellBorder[ lineStyle.length ];

			for( int i = 0; i < alignContent.length; i++ )
			{
				xAlignContent[ i ] = CellAlign.fromValue(alignContent[ i ]);
			}
			for( int i = 0; i < lineStyle.length; i++ )
			{
				xLineStyle[ i ] = CellBorder.fromValue(lineStyle[ i ]);
			}

			bError = BarcodeDrawer.drawTableRow( printer, isBlack, strContent, sizeContent, xAlignContent, xLineStyle );
			if( bError == true )
			{
				nError = 1;
			}
		}

		return nError;
	}

	/**
	 * Returns loadPdfPage's value unchanged, or 0 for an unknown id.
	 */
	public int DRAW_PrintPDF( int nOID, String Filename, RectF renderRect, int pageNbr, int Xe, int Ye )
	{
		int err = 0;
		BitmapPrinter printer = null;

		if( ( printer = mPrinterAdapter.getPrinter( nOID ) ) != null )
		{
			err = printer.loadPdfPage( Filename, renderRect, pageNbr, Xe, Ye );
		}
		return err;
	}

	////////////ASCII Command function
	public int ASCII_PrintString(int nOID, ArrayList szLine, String szCharset) {
		// The caller's list is passed straight through, so the caller sets the order and count of
		// the text parameters.
		int nError = 0;
		PrinterController curController = null;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			nError = curController.appendCommand("text", szLine, szCharset);
		}
		return nError;
	}



	/**
	 * Same pass-through as the list form of ASCII_PrintString, under barcode_1dprint.
	 */
	public int ASCII_Print1DBarcode(int nOID, ArrayList szLine, String szCharset) {
		int nError = 0;
		PrinterController curController = null;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			nError = curController.appendCommand( "barcode_1dprint", szLine, szCharset );
		}
		return nError;
	}

	/**
	 * QR is the default case, so BT_QRcode and unknown types share the QR key.
	 */
	public int ASCII_Print2DBarcode(int nOID, int nBarcodeID, ArrayList szLine, String szCharset) {
		int nError = 0;
		PrinterController curController = null;
		String szFuncType;

		switch (BarcodeType.fromValue(nBarcodeID)){
			case BT_PDF417:
				szFuncType = "barcode_2dPDF417";
				break;
			case BT_DATAMATIC:
				szFuncType = "barcode_2dMATRIX";
				break;
			default:
				szFuncType = "barcode_2dQRCODE";
				break;
		}

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			nError = curController.appendCommand( szFuncType, szLine, szCharset );
		}

		return nError;

	}

	public int ASCII_PrintLine(int nOID, ArrayList szLine) {

		PrinterController curController = null;
		int nError = 0;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			// Exactly five strings switch to byte form: the first is sent as is, the other four
			// are multiplied by 8 and split into low and high bytes, so "10" becomes 80 and 0. Any
			// other count goes as strings unchanged. A non-numeric entry throws
			// NumberFormatException.
			if(szLine.size() == 5 ){
				m_dataPara = new Integer[9];
				m_dataPara[0] =  Integer.parseInt((String) szLine.get(0));
				m_dataPara[1] = (Integer.parseInt((String) szLine.get(1)) << 3) % 0x100;
				m_dataPara[2] = (Integer.parseInt((String) szLine.get(1)) << 3) / 0x100;

				m_dataPara[3] = (Integer.parseInt((String) szLine.get(2)) << 3) % 0x100;
				m_dataPara[4] = (Integer.parseInt((String) szLine.get(2)) << 3) / 0x100;

				m_dataPara[5] = (Integer.parseInt((String) szLine.get(3)) << 3) % 0x100;
				m_dataPara[6] = (Integer.parseInt((String) szLine.get(3)) << 3) / 0x100;

				m_dataPara[7] = (Integer.parseInt((String) szLine.get(4)) << 3) % 0x100;
				m_dataPara[8] = (Integer.parseInt((String) szLine.get(4)) << 3) / 0x100;

				nError = curController.appendData( "draw_line", m_dataPara, null, null);
			}else{
				nError = curController.appendCommand( "draw_line", szLine, null );
			}
		}

		return nError;
	}


	/**
	 * Appends null to the caller's own list before sending, so the list grows by one each call and
	 * reusing it adds another null.
	 */
	public int ASCII_PrintRectangle( int nOID, ArrayList szLine ) {
		int nError = 0;
		PrinterController curController = null;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			szLine.add( null );
			nError = curController.appendCommand( "draw_rectang", szLine, null );
		}

		return nError;
	}


	////////////LASCII Command function
	public int LCON_PageStart( int nOID, boolean vertical, int xPos, int yPos, int width, int height ) {
		// Starts the page with the same startLabel arguments as CPCL_PageStart.
		int nError = 0;
		PrinterController curController = null;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			nError = curController.startLabel( false, width, height, xPos, yPos );
		}
		return nError;
	}

	/**
	 * The LASCII setters mirror the CPCL ones and use the same l_ keys.
	 */
	public int LASCII_PreFeed( int nOID, int lines ) {

		int nError = 0;
		PrinterController curController = null;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			param.clear();
			param.add( lines + "" );
			nError = curController.appendCommand( "l_prefeed", param, null );
		}

		return nError;
	}

	public int LASCII_PostFeed( int nOID, int lines ) {

		PrinterController curController = null;
		int nError = 0;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			param.clear();
			param.add( lines + "" );
			nError = curController.appendCommand( "l_postfeed", param, null );
		}
		return nError;
	}

	public int LASCII_UnderLine( int nOID, int nSpace ) {
		PrinterController curController = null;
		int nError = 0;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			param.clear();
			param.add( nSpace + "" );
			nError = curController.appendCommand( "l_rowspace", param, null );
		}
		return nError;
	}

	/**
	 * The int is sent as is under l_bold, rather than as 1 or 0.
	 */
	public int LASCII_SetBold( int nOID, int nWide ) {
		PrinterController curController = null;
		int nError = 0;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			param.clear();
			param.add( nWide + "" );
			nError = curController.appendCommand( "l_bold", param, null );
		}
		return nError;
	}

	public int LASCII_InverseText( int nOID, int nHeight ) {
		PrinterController curController = null;
		int nError = 0;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			param.clear();
			param.add( nHeight + "" );
			nError = curController.appendCommand( "l_opposite", param, null );
		}
		return nError;
	}

	/**
	 * The spacing goes under l_chchar_spac, the key CPCL_FontSpace also uses.
	 */
	public int LASCII_RowSpace( int nOID, int Spacing ) {
		int nError = 0;
		PrinterController curController = null;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			param.clear();
			param.add( Spacing + "" );
			nError = curController.appendCommand( "l_chchar_spac", param, null );
		}
		return nError;
	}

	/**
	 * Same mapping as CPCL_AlignType: 1 is CENTER, 2 is RIGHT, anything else LEFT.
	 */
	public int LASCII_CtrlAlignType( int nOID, int AlignType ) {

		PrinterController curController = null;
		int nError = 0;

		if( ( curController = mPrinterAdapter.getController( nOID ) ) != null )
		{
			param.clear();

			String szAlignType;
			switch ( AlignType )
			{
				default:
				case 0:
					szAlignType = "LEFT";
					break;
				case 1:
					szAlignType = "CENTER";
					break;
				case 2:
					szAlignType = "RIGHT";
					break;
			}

			param.add( szAlignType );
			nError = curController.appendCommand( "l_align", param, null );
		}

		return nError;
	}

	////////////CPCL Direct Data Command function
	public int Driect_CPCLData( int nOID, String szPageDat )
	{
		// Reads one page of CPCL text and replays it as calls on this instance: '!' gives the
		// height, PAGE-WIDTH starts the page, LINE, B, BOX, SETBOLD and TEXT draw, FORM ends the
		// page, PRINT stops. A parse error or failed page start is caught and the current nError
		// returned.
		String[] parameters;
		int nError = 0;
		int height = 0;
		int pageHeight = 0;
		PrinterController curController = null;
		// Lines are split on CRLF only, so text with bare line feeds stays one long line.
		String[] cpclPageLines = szPageDat.split( "\r\n" );

		try
		{
			// An id of 0 throws at once and returns 0.
			if( ( nOID != 0 ) && ( cpclPageLines != null ) )
			{
				for( int k = 0; k < cpclPageLines.length; k++ )
				{
					cpclPageLines[ k ] = cpclPageLines[ k ].trim();
					if( cpclPageLines[ k ].length() == 0 )
					{
						continue;
					}

					//Start of page, holds the page height
					if( cpclPageLines[ k ].charAt( 0 ) == '!' )
					{
						Log.d("REGOLIB","! node start page");
						parameters = cpclPageLines[ k ].split( " " );
						if( parameters == null )
						{
							throw new Exception();
						}
						// The height is the fifth token: in "! 0 200 200 210 1" it is 210. A
						// shorter line throws and ends the parse.
						pageHeight = Integer.parseInt( parameters[ 4 ].trim() );
					}
					else if( cpclPageLines[ k ].charAt( 0 ) == ';' )
					{
						Log.d("REGOLIB","no use");

						//Comment line, ignored
					}

					//Page width, starts the page
					else if( cpclPageLines[ k ].contains( "PAGE-WIDTH" ) )
					{
						Log.d("REGOLIB","page width setting");
						parameters = cpclPageLines[ k ].split( " " );
						if( parameters == null )
						{
							throw new Exception();
						}

						// The width is the second token and the height comes from an earlier '!'
						// line, staying 0 if none came first. A 0 from the page start ends the
						// whole parse.
						nError = this.CON_PageStart( nOID, true, Integer.parseInt( parameters[ 1 ].trim() ), pageHeight );
						if( nError == 0 )
						{
							throw new Exception();
						}

						// Turns fill off in ShapeDrawer for the shapes that follow.
						this.DRAW_SetFillMode( false );
					}

					//End of Page Start Printing
					else if( cpclPageLines[ k ].contains( "FORM" ) )
					{
						Log.d("REGOLIB","End page start print");
						// Closes the page with mode 0, then queues label with whatever m_dataPara
						// holds; parsing continues on the next line.
						nError = this.CON_PageEnd( nOID, 0 );
						this.ASCII2_CtrlLabelPage( nOID );
					}

					//Start Printing
					else if( cpclPageLines[ k ].contains( "PRINT" ) )
					{
						Log.d("REGOLIB","node PRINT");
						// PRINT ends the loop, so any lines after it are ignored.
						break;
					}
					else
					{
						//Other drawing commands
						parameters = cpclPageLines[ k ].split( " " );
						if( parameters == null )
						{
							throw new Exception();
						}
						// The tests run in this order with contains, so a line holding LINE
						// anywhere is drawn as a line before the B, BOX, SETBOLD and TEXT tests
						// are reached.
						if( cpclPageLines[ k ].contains( "LINE" ) )
						{//Draw straight lines
							Log.d("REGOLIB","Draw line");
							int StartX = Integer.parseInt( parameters[ 1 ].trim() );
							int StartY = Integer.parseInt( parameters[ 2 ].trim() );
							int EndX = Integer.parseInt( parameters[ 3 ].trim() );
							int EndY = Integer.parseInt( parameters[ 4 ].trim() );
							int lineWidth = Integer.parseInt( parameters[ 5 ].trim() );
							DRAW_SetLineWidth( lineWidth );
							DRAW_PrintLine( nOID, StartX, StartY, EndX, EndY );

						}
						else if( cpclPageLines[ k ].charAt( 0 ) == 'B' && cpclPageLines[ k ].charAt( 1 ) == 32 )
						{//Barcode
							Log.d("REGOLIB","Draw barcode 128");
							// BARCODE print 
							if( parameters[ 1 ].equalsIgnoreCase( "128" ) )
							{

								// For "B 128 1 1 50 10 20 ABC" the narrow value 1 from token 2
								// becomes Xe, the height 50 from token 4 becomes Ye, X is 10, Y is
								// 20 and the data is ABC.
								DRAW_Print1D2DBarcode( nOID, BarcodeType.BT_CODE128.getValue(), Integer.parseInt( parameters[ 5 ].trim() ), Integer.parseInt( parameters[ 6 ].trim() ), Integer.parseInt( parameters[ 2 ].trim() ), Integer.parseInt( parameters[ 4 ].trim() ), parameters[ 7 ].trim() );
							}
							else if( parameters[ 1 ].equalsIgnoreCase( "QR" ) )
							{//2D print 
								Log.d("REGOLIB","Draw QR code");
								// X and Y are tokens 2 and 3, token 7 fills both Xe and Ye, and
								// the data comes from the next line.
								DRAW_Print1D2DBarcode( nOID, BarcodeType.BT_QRcode.getValue(), Integer.parseInt( parameters[ 2 ].trim() ), Integer.parseInt( parameters[ 3 ].trim() ), Integer.parseInt( parameters[ 7 ].trim() ), Integer.parseInt( parameters[ 7 ].trim() ), cpclPageLines[ k + 1 ].trim() );
								// If the QR line is the last one, reading k + 1 throws and ends
								// the parse.
								// The k + 2 step together with the loop's k++ skips three lines,
								// the data line and the two after it.
								k = k + 2;
							}

						}
						else if( cpclPageLines[ k ].contains( "BOX" ) )
						{//Rectangle
							Log.d("REGOLIB","Draw rectange");
							int lineWidth;
							// Layout is BOX x0 y0 x1 y1 width, and the width is set before the
							// draw.
							lineWidth = Integer.parseInt( parameters[ 5 ].trim() );
							DRAW_SetLineWidth( lineWidth );
							DRAW_PrintRectangle( nOID, Integer.parseInt( parameters[ 1 ].trim() ), Integer.parseInt( parameters[ 2 ].trim() ), Integer.parseInt( parameters[ 3 ].trim() ), Integer.parseInt( parameters[ 4 ].trim() ) );
						}
						else if( cpclPageLines[ k ].contains( "SETBOLD" ) )
						{
							// Only the first character of token 1 is checked, so anything but 1
							// turns bold off; the other font values are passed as 0 and null.
							if( parameters[ 1 ].charAt( 0 ) == '1' )
							{
								DRAW_SetFont( true, 0, false, null, 0 );
							}
							else
							{
								DRAW_SetFont( false, 0, false, null, 0 );
							}
						}
						else if( cpclPageLines[ k ].contains( "TEXT" ) )
						{//Font Print
							Log.d("REGOLIB","Draw text");
							// For "TEXT 4 0 30 40 Hello" the text is drawn at X 30 and Y 50, 10
							// below token 4. Only token 5 is drawn, so words after a space are
							// not.
							DRAW_PrintText( nOID, Integer.parseInt( parameters[ 3 ].trim() ), Integer.parseInt( parameters[ 4 ].trim() ) + 10, parameters[ 5 ].trim(), 20 );
						}
					}
				}
				// The value returned was last set by a page start or page end; the drawing calls
				// do not change it.
				return nError;
			}
			else
				throw new Exception();
		}
		catch( Exception e )
		{
			// Returns whatever nError held when the exception was thrown, which can be a nonzero
			// value from an earlier page start.
			return nError;
		}
	}
}
