package rego.printlib.export;

/**
 * Rotation of a drawn page, given by DRAW_SetRotate in degrees.
 */
public enum PageRotation {
	PR_0(0), PR_90(90), PR_180(180), PR_270(270);

	private final int degrees;

	PageRotation(int degrees) {
		this.degrees = degrees;
	}

	public int getDegrees() {
		return degrees;
	}

	/** Any other angle gives PR_0. */
	public static PageRotation fromValue(int degrees) {
		for (PageRotation rotation : values()) {
			if (rotation.degrees == degrees) return rotation;
		}
		return PR_0;
	}
}
