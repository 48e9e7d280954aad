/*
 * Provides a 64-bit block transform on four 16-bit little-endian words with a fixed 64-entry
 * subkey table, plus a separate repeating-key XOR over byte arrays. decryptBlock undoes
 * encryptBlock by running the same rounds backwards, with subtraction and right rotation. The
 * subkey table is static, so every constructor call rebuilds the one table that all instances
 * share.
 */
package rego.printlib.printdeviceorganizer.printing;

public final class BlockCipher {
	
	private static int[] subkeys;
	public byte[] buffer;
	
	BlockCipher() {
		subkeys = new int[64];
		initSubkeys();
		buffer = new byte[8];
	}
	
	private static void initSubkeys() {
		for (int i = 0; i < 63; i++)
			subkeys[i] = 0x7A7A;
		subkeys[63] = 0xe27a;
	}
	
	private static int rotateLeft16(int value, int shift) {
		// The input is masked to 16 bits but the result is not, so callers mask again:
		// rotateLeft16(0x8001, 1) yields 0x10003, which becomes 0x0003.
		return (value & 0xffff) << shift | (value & 0xffff) >> (16-shift);
	}
	
	private static int rotateRight16(int value, int shift) {
		// rotateRight16(0x0003, 1) yields 0x18001, which masks to 0x8001 and undoes the
		// left-rotation example.
		return (value & 0xffff) >> shift | (value & 0xffff) << (16-shift);
	}
	
	/* Encrypt 8 byte block */
	final void encryptBlock(byte[] inblock, byte[] outblock) {
		int w0, w1, w2, w3;
		
		// Bytes are read little-endian, so inblock[0] is the low byte of w0.
		w0 = ((inblock[1] & 0xff) << 8) | (inblock[0] & 0xff);
		w1 = ((inblock[3] & 0xff) << 8) | (inblock[2] & 0xff);
		w2 = ((inblock[5] & 0xff) << 8) | (inblock[4] & 0xff);
		w3 = ((inblock[7] & 0xff) << 8) | (inblock[6] & 0xff);
		
		for (int i = 0; i < 16; i++) {
			// Each round updates the words in order, and each update uses the words already
			// updated this round. A word gets a mix of the other three plus the next subkey added,
			// then is rotated by 1, 2, 3 or 5 bits. Rounds 0 to 15 use subkeys 0 to 63.
			w0 = (rotateLeft16((w0 + ((w1 & ~w3) + (w2 & w3) + subkeys[4*i])) & 0xffff, 1) & 0xffff);
			w1 = (rotateLeft16((w1 + ((w2 & ~w0) + (w3 & w0) + subkeys[4*i+1])) & 0xffff, 2) & 0xffff);
			w2 = (rotateLeft16((w2 + ((w3 & ~w1) + (w0 & w1) + subkeys[4*i+2])) & 0xffff, 3) & 0xffff);
			w3 = (rotateLeft16((w3 + ((w0 & ~w2) + (w1 & w2) + subkeys[4*i+3])) & 0xffff, 5) & 0xffff);
			
			// After rounds 4 and 10, each word also gets a subkey added, picked by the low six
			// bits of the word updated just before it.
			if (i == 4 || i == 10) {
				w0 = (w0 + subkeys[w3 & 0x3f]) & 0xffff;
				w1 = (w1 + subkeys[w0 & 0x3f]) & 0xffff;
				w2 = (w2 + subkeys[w1 & 0x3f]) & 0xffff;
				w3 = (w3 + subkeys[w2 & 0x3f]) & 0xffff;
			}
		}
		
		outblock[0] = (byte)w0;
    	outblock[1] = (byte)(w0 >> 8);
    	outblock[2] = (byte)w1;
    	outblock[3] = (byte)(w1 >> 8);
    	outblock[4] = (byte)w2;
    	outblock[5] = (byte)(w2 >> 8);
    	outblock[6] = (byte)w3;
    	outblock[7] = (byte)(w3 >> 8);
	}
		
	/* Decrypt 8 byte block */
	final void decryptBlock(byte[] inblock, byte[] outblock) {
		int w0, w1, w2, w3;
		
		w0 = ((inblock[1] & 0xff) << 8) | (inblock[0] & 0xff);
		w1 = ((inblock[3] & 0xff) << 8) | (inblock[2] & 0xff);
		w2 = ((inblock[5] & 0xff) << 8) | (inblock[4] & 0xff);
		w3 = ((inblock[7] & 0xff) << 8) | (inblock[6] & 0xff);
		
		for (int i = 15; i >= 0; i--) {
			// This extra step is undone first, in reverse word order, because in encryption it
			// came after the round.
			if (i == 4 || i == 10) {
				w3 = (w3 - subkeys[w2 & 0x3f]) & 0xffff;
				w2 = (w2 - subkeys[w1 & 0x3f]) & 0xffff;
				w1 = (w1 - subkeys[w0 & 0x3f]) & 0xffff;
				w0 = (w0 - subkeys[w3 & 0x3f]) & 0xffff;
			}
			
			// Words are restored from w3 down to w0, so each subtraction sees the same neighbour
			// values that the matching addition saw.
			w3 = ((rotateRight16(w3, 5) & 0xffff) - ((w0 & ~w2) + (w1 & w2) + subkeys[4*i+3])) & 0xffff;
			w2 = ((rotateRight16(w2, 3) & 0xffff) - ((w3 & ~w1) + (w0 & w1) + subkeys[4*i+2])) & 0xffff;
			w1 = ((rotateRight16(w1, 2) & 0xffff) - ((w2 & ~w0) + (w3 & w0) + subkeys[4*i+1])) & 0xffff;
			w0 = ((rotateRight16(w0, 1) & 0xffff) - ((w1 & ~w3) + (w2 & w3) + subkeys[4*i])) & 0xffff;
		}
		
		outblock[0] = (byte)w0;
    	outblock[1] = (byte)(w0 >> 8);
    	outblock[2] = (byte)w1;
    	outblock[3] = (byte)(w1 >> 8);
    	outblock[4] = (byte)w2;
    	outblock[5] = (byte)(w2 >> 8);
    	outblock[6] = (byte)w3;
    	outblock[7] = (byte)(w3 >> 8);
	}
	
	static void xorWithKey(byte[] inblock, byte[] outblock) {
		
		String key = "KEY_PLACEHOLDER";
		int keyLen = key.length();
		byte[] bkey = key.getBytes();
		byte[] iblk = inblock;
		
		// outblock must be at least as long as inblock, and the key bytes repeat every keyLen
		// positions.
		for(int i = 0; i < iblk.length; i++)
			outblock[i] = (byte)(iblk[i] ^ bkey[i % keyLen]);
		
	}

}
