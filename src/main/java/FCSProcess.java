/**
 * HDLC frame check sequence (FCS-16 of ISO/IEC 13239) for frames without flags: address first,
 * control second, then the information field and two FCS bytes, low byte first.
 */
public class FCSProcess {

	/** Remainder left by a frame whose FCS is right */
	private static final int GOODFCS = 0xF0B8;

	/**
	 * Runs the FCS-16 over a part of a frame
	 * @param frame bytes to check
	 * @param length number of bytes taken from the start of the frame
	 * @return the FCS register after the last byte
	 */
	private static int fcs(byte[] frame, int length) {
		int fcs = 0xFFFF;
		for (int i = 0; i < length; i++) {
			fcs ^= frame[i] & 0xFF;
			for (int bit = 0; bit < 8; bit++) {
				fcs = ((fcs & 1) != 0) ? (fcs >>> 1) ^ 0x8408 : fcs >>> 1;
			}
		}
		return fcs;
	}

	/**
	 * Checks a received frame, its two last bytes being the FCS
	 * @param frame received frame without flags and escapes
	 * @return true if the FCS is right
	 */
	public static boolean fcsRx(byte[] frame) {
		return frame.length > 2 && fcs(frame, frame.length) == GOODFCS;
	}

	/**
	 * Appends the FCS to a frame to be sent
	 * @param frame address, control and information field
	 * @return the frame followed by its two FCS bytes, low byte first
	 */
	public static byte[] fcsTx(byte[] frame) {
		int fcs = fcs(frame, frame.length) ^ 0xFFFF;
		byte[] result = new byte[frame.length + 2];
		System.arraycopy(frame, 0, result, 0, frame.length);
		result[frame.length] = (byte) fcs;
		result[frame.length + 1] = (byte) (fcs >> 8);
		return result;
	}
}
