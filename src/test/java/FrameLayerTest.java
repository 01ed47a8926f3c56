/*
 * Builds frames with AISGCommResp and checks them byte by byte and through FCSProcess.fcsRx. The
 * last test adds a device to the shared AISGGUI.devices list and removes it again afterwards.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The frame layer: the FCS check and the frames AISGCommResp builds, read as the parsers of the
 * connections and processes read them.
 */
public class FrameLayerTest {

	@Test
	public void fcsAcceptsBuiltFrameAndRejectsDamagedOne() {
		byte[] frame = AISGCommResp.receiveReady((byte) 5, (byte) 3);
		assertTrue(FCSProcess.fcsRx(frame));
		// FCS-16 of ISO/IEC 13239, low byte first: "123456789" gives 0x906E
		byte[] check = FCSProcess.fcsTx("123456789".getBytes());
		assertEquals(0x6E, check[9] & 0xFF);
		assertEquals(0x90, check[10] & 0xFF);
		// Flipping one bit of the control byte after the FCS was computed must make the remainder
		// differ from the good value.
		frame[1] ^= 0x04;
		assertFalse(FCSProcess.fcsRx(frame));
	}

	@Test
	public void informationFrameCarriesSequenceNumbersAndCommandLayout() {
		byte[] data = new byte[200];
		byte[] frame = AISGCommResp.informationFrameNonBasicSize(100, (byte) 9, (byte) 6, (byte) 2,
				AISGCommResp.commandStoreDataBlockSegment(7, data), true);
		// Control byte: bit 0 clear marks an information frame, bits 1 to 3 carry the send number
		// 6, bit 4 the poll flag set by true, and bits 5 to 7 the receive number 2.
		assertEquals(0, frame[1] & 0x01);
		assertEquals(6, (frame[1] >> 1) & 0x07);
		assertEquals(0x10, frame[1] & 0x10);
		assertEquals(2, (frame[1] >> 5) & 0x07);
		assertEquals(0x21, frame[3]);
		// the information field is cut to the negotiated size, the FCS stays valid
		assertEquals(100 + 4, frame.length);
		assertTrue(FCSProcess.fcsRx(frame));
		// A length of 201, low byte first, for the 200 data bytes.
		assertEquals(201, (frame[4] & 0xFF) | (frame[5] & 0xFF) << 8);
		assertEquals(7, frame[6]);

		byte[] start = AISGCommResp.informationFrame((byte) 1, (byte) 0, (byte) 0, AISGCommResp.commandStoreDataStart(261, 17664), false);
		assertEquals(0, start[1] & 0x10);
		// Both values are written low byte first: 261 = 0x0105 gives 5, 1 and 17664 = 0x4500 gives
		// 0x00, 0x45, after the length 4.
		assertArrayEquals(new byte[] {0x20, 4, 0, 5, 1, 0x00, 0x45}, java.util.Arrays.copyOfRange(start, 3, 10));
	}

	@Test
	public void deviceScanProbeHoldsUniqueIdAndMask() {
		byte[] uid = {'J', 'B', 0x30};
		byte[] mask = {(byte) 0xFF, (byte) 0xFF, (byte) 0x80};
		byte[] frame = AISGCommResp.deviceScanComm(uid, mask);
		// The 10 counts the bytes after it, and the unique ID and the mask each follow their own
		// length 3.
		assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xBF, (byte) 0x81, (byte) 0xF0, 10, 1, 3, 'J', 'B', 0x30, 3, 3, (byte) 0xFF, (byte) 0xFF, (byte) 0x80},
				java.util.Arrays.copyOf(frame, frame.length - 2));
		assertTrue(FCSProcess.fcsRx(frame));
	}

	@Test
	public void vendorSpecificCommandNamesTheDeviceVendor() {
		Device device = new Device();
		device.setVendorCodeIdx(Device.JAYBEAMINDEX);
		AISGGUI.devices.addElement(device);
		try {
			byte[] info = AISGCommResp.cmdRespVendorSpecific(AISGGUI.devices.size() - 1, AISGCommResp.jaybeamCommandGetLVDT());
			assertArrayEquals(new byte[] {AISGCommResp.INFOHEADER, AISGCommResp.VENDORSPECIFIC, 3, 0, 'J', 'B', AISGCommResp.JAYBEAMGETLVDT}, info);
		}
		finally {
			// Removing the device in finally keeps the shared static list unchanged for the other
			// tests.
			AISGGUI.devices.removeElement(device);
		}
	}
}
