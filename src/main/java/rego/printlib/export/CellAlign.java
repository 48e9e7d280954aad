package rego.printlib.export;

/**
 * Alignment of the text in a cell of DRAW_TableRow.
 */
public enum CellAlign {
	CA_LEFT, CA_CENTER, CA_RIGHT;

	/** 0 left, 1 center, 2 right; any other value gives CA_LEFT. */
	public static CellAlign fromValue(int value) {
		return (value > 0 && value < values().length) ? values()[value] : CA_LEFT;
	}
}
