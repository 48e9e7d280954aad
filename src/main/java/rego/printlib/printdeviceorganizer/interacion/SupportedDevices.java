/*
 * Answers whether a USB vendor ID and product ID pair appears in a fixed table of three pairs.
 */
package rego.printlib.printdeviceorganizer.interacion;

public final class SupportedDevices {

	private static int[][] knownDevices = {{0x067B, 0x2303}, {0x0FE6, 0x811E}, {0x0483, 0x5720}};
	private static String[] deviceNames = {"MPT-II", "MPT-III", "RG-E48", "E48", "RG-E80", "E80", "RG-E112", "E112", "RG-POS88V", "POS88V", "EPT-561"};
	
	public static boolean isSupported(int vendorId, int productId) {
		int totaldevices = knownDevices.length;
		boolean result = false;
		// Both IDs must match the same entry, so a known vendor ID paired with a different product
		// ID is rejected.
		for (int i=0; i < totaldevices; i++)
			if (knownDevices[i][0] == vendorId && knownDevices[i][1] == productId) {
				result = true;
				break;
			}
		return result;
	}
}
