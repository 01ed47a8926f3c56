import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The rules behind what the jobs keep of a device: its alarm log and error text, the device
 * table's model and the reader of saved devices.
 */
public class DeviceStateTest {

	@Test
	public void alarmLogAndErrorsStayReadable() {
		// a full log with nothing read yet drops its oldest alarm for a new one
		Device device = new Device();
		for (int i = 0; i < 36; i++) {
			device.insertAlarmLog((byte) i, (byte) 1);
		}
		byte[] unsent = device.getUnsentChanges();
		assertEquals(Device.MAXLOGSIZE, unsent.length);
		assertEquals(1, unsent[0]);
		assertEquals(35, unsent[Device.MAXLOGSIZE - 2]);
		// changes appended past the size are all given
		Device appended = new Device();
		appended.appendToAlarmLog(new byte[80]);
		assertEquals(80, appended.getUnsentChanges().length);
		// and an alarm after them keeps the newest within the size
		Device grown = new Device();
		grown.appendToAlarmLog(new byte[80]);
		grown.insertAlarmLog((byte) 7, (byte) 1);
		assertEquals(Device.MAXLOGSIZE, grown.getUnsentChanges().length);
		assertEquals(7, grown.getAlarmLog()[Device.MAXLOGSIZE - 2]);
		assertEquals("", new Device().getErrorsText());
	}

	@Test
	public void tableTakesEmptyCellsAndNewColumns() {
		CustomTableModel model = new CustomTableModel();
		model.setColumnIdentifiers(new String[] {"Address"});
		model.addRow(new Object[] {null});
		assertEquals(Object.class, model.getColumnClass(0));
		model.setColumnIdentifiers(new String[] {"Address", "Type"});
		assertNull(model.getValueAt(0, 1));
	}

	@Test(timeout = 5000)
	public void readerEndsAtTheEndOfTheFile() throws Exception {
		File file = File.createTempFile("devices", ".txt");
		Files.write(file.toPath(), "a\n".getBytes());
		DeviceFileReader reader = new DeviceFileReader(file.getPath());
		assertEquals('a', reader.readChar());
		reader.readChar();
		assertTrue(reader.eof());
		reader.close();
		file.delete();
	}
}
