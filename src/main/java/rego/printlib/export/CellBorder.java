package rego.printlib.export;

/**
 * Border of a cell of DRAW_TableRow.
 */
public enum CellBorder {
	CB_NONE, CB_SOLID;

	/** 0 no border, any other value a solid border of the table's line width. */
	public static CellBorder fromValue(int value) {
		return value == 0 ? CB_NONE : CB_SOLID;
	}
}
