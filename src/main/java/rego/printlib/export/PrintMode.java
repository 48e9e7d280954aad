package rego.printlib.export;

/**
 * Transfer mode of CON_PageEnd, in the order of CON_GetSupportPageMode: plain send, RG-DT1, RG-DT2.
 */
public enum PrintMode {
	TM_NONE(0), TM_DT_V1(1), TM_DT_V2(2);

	private final int value;

	PrintMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** An unknown value gives TM_NONE, a plain send. */
	public static PrintMode fromValue(int value) {
		for (PrintMode mode : values()) {
			if (mode.value == value) return mode;
		}
		return TM_NONE;
	}
}
