/*
 * Tests feed answers from address 0x30, each sealed with FCSProcess.fcsTx, to
 * AISGGUI.drivenByPortInput and check the effect on a RETDevice in the shared static device list.
 * The device is added before each test and removed after, so the static list does not carry it
 * into other tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules AISGGUI.drivenByPortInput applies to the answers of a managed device.
 */
public class PortInputTest {

	/** A connected RET at an address no other test uses */
	private RETDevice ret = new RETDevice();

	@Before
	public void manageDevice() {
		// The history is static, so it is created only once across all tests.
		if (AISGGUI.responseHistory == null) {
			AISGGUI.responseHistory = new FrameHistory("target/PortInputTest.log");
		}
		ret.setAddressVal((byte) 0x30);
		AISGGUI.devices.addElement(ret);
	}

	@After
	public void forgetDevice() {
		AISGGUI.devices.removeElement(ret);
	}

	/** @return a Get Tilt answer with N(S) ns and the tilt */
	private static byte[] tiltAnswer(int ns, int tilt) {
		// N(S) goes into bits 1 to 3 of the control byte, so ns 1 gives 0x12. The tilt is sent low
		// byte first, so -120 becomes 0x88 then 0xFF.
		byte[] frame = {0x30, (byte) (0x10 | ns << 1), AISGCommResp.INFOHEADER, AISGCommResp.GETTILT, 3, 0, 0, (byte) tilt, (byte) (tilt >> 8)};
		return FCSProcess.fcsTx(frame);
	}

	@Test
	public void informationAnswerIsTakenOnlyInSequenceAndWithItsFcs() {
		byte[] damaged = tiltAnswer(0, 40);
		// The FCS was computed before this flip, so the check now fails. The next frame has N(S) 1
		// while 0 is expected.
		damaged[7] ^= 0x01;
		AISGGUI.drivenByPortInput(damaged);
		AISGGUI.drivenByPortInput(tiltAnswer(1, 50));
		assertEquals(0, ret.getSequenceNumberReceived());
		assertEquals(0, ret.getCurrentTilt());

		AISGGUI.drivenByPortInput(tiltAnswer(0, -120));
		assertEquals(1, ret.getSequenceNumberReceived());
		assertEquals(-120, ret.getCurrentTilt());
	}

	@Test
	public void disconnectedModeDropsTheLinkAndItsWaitingCommands() {
		ret.setComStatus(true);
		Device waiter = new Device();
		waiter.setAddressVal((byte) 0x30);
		AISGGUI.waitList.addWaitResponse(new WaitingResponse(waiter, "Jaybeam Get LVDT", 60000, 0));
		AISGGUI.drivenByPortInput(FCSProcess.fcsTx(new byte[] {0x30, AISGCommResp.DM}));
		assertFalse(ret.getComStatus());
		assertEquals(-1, AISGGUI.waitList.isWaitResponseInList((byte) 0x30));
	}

	@Test
	public void errorStatusAnswerSetsErrorsAndLogsOnlyChanges() {
		byte[] answer = FCSProcess.fcsTx(new byte[] {0x30, 0x10, 0, AISGCommResp.GETERRORSTATUS, 2, 0, 0, Device.POSITIONLOST});
		AISGGUI.drivenByPortInput(answer);
		assertTrue(Arrays.equals(new byte[] {Device.POSITIONLOST}, ret.getErrors()));
		// The control byte 0x12 carries the next N(S) with the same error, so the log should hold
		// only one entry.
		byte[] again = FCSProcess.fcsTx(new byte[] {0x30, 0x12, 0, AISGCommResp.GETERRORSTATUS, 2, 0, 0, Device.POSITIONLOST});
		AISGGUI.drivenByPortInput(again);
		assertEquals("1> " + ret.getStringArrayErrorLog()[0].trim() + "\n", ret.readErrorLog());
		assertTrue(ret.readErrorLog().contains("RET Position Lost"));
	}
}
