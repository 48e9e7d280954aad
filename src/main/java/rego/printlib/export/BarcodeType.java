package rego.printlib.export;

/**
 * Barcode ids of the ASCII_, CPCL_, EPL_, TSPL_ and DRAW_ barcode calls. The 1D ids are ESC/POS's
 * GS k codes 65 to 73; the 2D ids follow them.
 */
public enum BarcodeType {
	BT_UPCA(65), BT_UPCE(66), BT_EAN13(67), BT_EAN8(68), BT_CODE39(69), BT_CODEITF(70),
	BT_CODABAR(71), BT_CODE93(72), BT_CODE128(73), BT_PDF417(74), BT_QRcode(75), BT_DATAMATIC(76);

	private final int value;

	BarcodeType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** An unknown id gives BT_CODE128, the type each call falls back to. */
	public static BarcodeType fromValue(int value) {
		for (BarcodeType type : values()) {
			if (type.value == value) return type;
		}
		return BT_CODE128;
	}
}
