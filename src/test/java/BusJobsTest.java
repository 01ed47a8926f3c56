import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs of the main window, in the order a user takes them, through the program as main joins
 * it, against the device stand-in of stubs/ playing a Jaybeam RET and a TMA.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BusJobsTest {

	/** The stand-in */
	private static Process bus;
	/** Where the stand-in writes a download */
	private static final File IMAGE = new File("target/bus-image.bin");

	@BeforeClass
	public static void startProgram() throws Exception {
		new File("target/bus.log").delete();
		bus = new ProcessBuilder("python3", "stubs/aisg_bus.py", "--port", "/tmp/ttyAISG", "--image", IMAGE.getPath(),
				"--device", "JB:000123:1:RET:80,0E", "--device", "KA:TM0042:2:TMA").redirectErrorStream(true).redirectOutput(new File("target/bus.log")).start();
		waitFor(() -> new File("target/bus.log").length() > 0, 5000);
		System.setProperty("gnu.io.rxtx.SerialPorts", "/tmp/ttyAISG");
		AISGGUI.main(new String[0]);
	}

	@AfterClass
	public static void stopBus() {
		bus.destroy();
	}

	/** Waits until a condition holds, failing after a time */
	static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** @return the managed device of a vendor code */
	static Device device(String vendor) {
		for (Object d : AISGGUI.devices) {
			if (((Device) d).getUniqueIDString().startsWith(vendor)) {
				return (Device) d;
			}
		}
		return null;
	}

	/** Selects a device in the list */
	static void select(Device device) throws Exception {
		SwingUtilities.invokeAndWait(() -> AISGGUI.devList.setSelectedIndex(AISGGUI.devices.indexOf(device)));
	}

	/** @return the visible dialog of a title, or null */
	static JDialog dialog(String title) {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isVisible() && title.equals(((JDialog) w).getTitle())) {
				return (JDialog) w;
			}
		}
		return null;
	}

	/** @return the button of a text in a container, or null */
	static JButton button(Container container, String text) {
		for (Component c : container.getComponents()) {
			JButton found = c instanceof JButton && text.equals(((JButton) c).getText()) ? (JButton) c : c instanceof Container ? button((Container) c, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits for the dialog of a title and closes it */
	static void close(String title) throws Exception {
		waitFor(() -> dialog(title) != null, 10000);
		SwingUtilities.invokeAndWait(() -> dialog(title).dispose());
	}

	/** @return the process of a bus scan wizard started as its button does */
	static BusScanProcess startScan() throws Exception {
		BusScanProcess before = AISGGUI.scanProcess;
		SwingUtilities.invokeLater(AISGGUI::busScan);
		waitFor(() -> AISGGUI.scanProcess != before && dialog("Bus Scan Wizard") != null, 5000);
		return AISGGUI.scanProcess;
	}

	@Test
	public void a_portOpensAndClosesWithPolling() throws Exception {
		AISGGUI.openPort();
		assertTrue(AISGGUI.connection.isOpen());
		assertTrue(AISGGUI.pollingThread.connectionStatus());
		AISGGUI.closePort();
		assertFalse(AISGGUI.connection.isOpen());
		assertFalse(AISGGUI.pollingThread.connectionStatus());
	}

	@Test
	public void b_busScanFindsBothDevices() throws Exception {
		// a scan whose port can't be opened ends with Close and the configured rate back
		SerialParameters parameters = AISGGUI.parameters;
		AISGGUI.parameters = new SerialParameters("/tmp/ttyAISG-missing", 19200, 8, 1, 0, 0, 0);
		BusScanProcess failed = startScan();
		waitFor(() -> !failed.isAlive(), 5000);
		assertEquals(19200, AISGGUI.parameters.getBaudRate());
		assertNotNull(button(dialog("Bus Scan Wizard"), "Close"));
		close("Bus Scan Wizard");
		AISGGUI.parameters = parameters;
		parameters.setBaudRate(19200);
		// so does a scan the user stops
		AISGGUI.openPort();
		BusScanProcess stopped = startScan();
		Thread.sleep(1000);
		SwingUtilities.invokeLater(button(dialog("Bus Scan Wizard"), "Stop")::doClick);
		close("Scan stopped");
		waitFor(() -> !stopped.isAlive(), 5000);
		assertEquals(19200, AISGGUI.parameters.getBaudRate());
		close("Bus Scan Wizard");
		waitFor(() -> AISGGUI.connection.isOpen(), 5000);

		BusScanProcess scan = startScan();
		waitFor(() -> !scan.isAlive(), 120000);
		assertEquals(2, scan.getNumberFound());
		assertEquals(1, device("JB").getAddressVal());
		assertTrue(device("JB") instanceof RETDevice);
		assertEquals(2, device("KA").getAddressVal());
		assertTrue(device("KA") instanceof TMADevice);
		// closing the wizard opens the main connection again
		close("Bus Scan Wizard");
		waitFor(() -> AISGGUI.connection.isOpen() && AISGGUI.tableModel.getRowCount() == 2, 5000);
		assertEquals("002", AISGGUI.tableModel.getValueAt(AISGGUI.devices.indexOf(device("KA")), 0));
	}

	@Test
	public void c_addressAssignmentMovesTheTma() throws Exception {
		AISGGUI.assignAddress(device("KA"), (byte) 7);
		waitFor(() -> device("KA").getAddressVal() == 7, 3000);
		waitFor(() -> "007".equals(AISGGUI.tableModel.getValueAt(AISGGUI.devices.indexOf(device("KA")), 0)), 3000);
	}

	@Test
	public void d_connectMakesDevicesCommunicatingAndPolled() throws Exception {
		AISGGUI.connect(device("JB"));
		AISGGUI.connect(device("KA"));
		waitFor(() -> device("JB").getComStatus() && device("KA").getComStatus(), 3000);
		waitFor(() -> "YES".equals(AISGGUI.tableModel.getValueAt(0, 6)) && "YES".equals(AISGGUI.tableModel.getValueAt(1, 6)), 3000);
		// a poll is answered: its waiting response goes, and no poll times out
		Thread.sleep(3000);
		assertEquals(0, device("JB").getPollTimeOuts());
		assertEquals(0, device("KA").getPollTimeOuts());
	}

	@Test
	public void e_parameterDeterminationTakesTheAcceptedValues() throws Exception {
		Device ret = device("JB");
		select(ret);
		SwingUtilities.invokeAndWait(() -> {
			AISGGUI.txIframeField.setText("abc");
			assertNotNull(AISGGUI.parameterDetermination(ret));
			AISGGUI.txIframeField.setText("100");
			AISGGUI.rxIframeField.setText("300");
			AISGGUI.txWindowField.setText("3");
			AISGGUI.rxWindowField.setText("3");
			assertNull(AISGGUI.parameterDetermination(ret));
		});
		waitFor(() -> ret.getRxWindowSize() == 3, 3000);
		assertEquals(100, ret.getTxIframeSize());
		// the stand-in takes at most 128
		assertEquals(128, ret.getRxIframeSize());
		assertEquals(3, ret.getTxWindowSize());
		waitFor(() -> "128".equals(AISGGUI.rxIframeField.getText()), 3000);
		// one that times out for an address no longer managed leaves the timer at work
		Device gone = new Device();
		gone.setAddressVal((byte) 0x55);
		SwingUtilities.invokeAndWait(() -> assertNull(AISGGUI.parameterDetermination(gone)));
		waitFor(() -> AISGGUI.waitList.isWaitResponseInList((byte) 0x55) == -1, 3000);
		assertTrue(AISGGUI.commTimer.isAlive());
	}

	@Test
	public void f_autoCheckFillsTheJaybeamValues() throws Exception {
		Device ret = device("JB");
		AISGGUI.startAutoCheck(AISGGUI.devices.indexOf(ret));
		waitFor(() -> ret.getLvdt() == 512 && ret.getSupplyVoltage() == 24 && ret.getTemperature() == 21 && ret.getErrors() != null, 60000);
		assertArrayEquals(new byte[] {Device.TEMPHIGH, Device.NOTCALIBRATED}, ret.getErrors());
		String errors = AISGGUI.deviceErrors(ret);
		assertTrue(errors, errors.contains("Temperature too high") && errors.contains("RET Not Calibrated"));
		assertTrue(ret.readErrorLog().contains("RET Not Calibrated"));
		waitFor(() -> "2 Errors".equals(AISGGUI.tableModel.getValueAt(AISGGUI.devices.indexOf(ret), 7)), 3000);
		AISGGUI.stopAutoCheck();
		assertNull(AISGGUI.autoCheck);
	}

	@Test
	public void g_downloadArrivesWholeAndResetsTheDevice() throws Exception {
		Device ret = device("JB");
		byte[] content = new byte[70000];
		new Random(1).nextBytes(content);
		File file = File.createTempFile("aisg", ".bin");
		Files.write(file.toPath(), content);
		IMAGE.delete();
		// a segment damaged on the line is sent again with its window
		new ProcessBuilder("kill", "-USR1", "" + bus.pid()).start().waitFor();
		SwingUtilities.invokeLater(() -> AISGGUI.softwareDownload(ret, file));
		waitFor(() -> AISGGUI.downloadProcess != null && !AISGGUI.downloadProcess.isAlive(), 180000);
		assertArrayEquals(content, Files.readAllBytes(IMAGE.toPath()));
		assertFalse(ret.getComStatus());
		assertEquals(74, ret.getRxIframeSize());
		close("Download Finish Window");
		waitFor(() -> AISGGUI.connection.isOpen(), 5000);
		file.delete();
	}

	@Test
	public void h_savedDevicesLoadAgainUnchanged() throws Exception {
		File file = File.createTempFile("devices", ".txt");
		AISGGUI.saveDevices(file);
		DeviceFileReader reader = new DeviceFileReader(file.getPath());
		for (Object d : AISGGUI.devices) {
			Device loaded = reader.readDevice();
			assertEquals(d.getClass(), loaded.getClass());
			assertEquals(((Device) d).toStringAllAttributes(), loaded.toStringAllAttributes());
		}
		assertNull(reader.readDevice());
		AISGGUI.loadDevices(file);
		assertEquals(2, AISGGUI.devices.size());
		file.delete();
		// a file that is gone gives a message and loads nothing
		Throwable[] thrown = {null};
		SwingUtilities.invokeLater(() -> {
			try {
				AISGGUI.loadDevices(file);
			}
			catch (RuntimeException e) {
				thrown[0] = e;
			}
		});
		close("File Error");
		SwingUtilities.invokeAndWait(() -> assertNull(thrown[0]));
		assertEquals(2, AISGGUI.devices.size());
	}

	@Test
	public void i_silentDeviceTurnsNotCommunicatingAfterSixPolls() throws Exception {
		long pid = bus.pid();
		new ProcessBuilder("kill", "-STOP", "" + pid).start().waitFor();
		try {
			waitFor(() -> !device("KA").getComStatus(), 15000);
			waitFor(() -> "NO ".equals(AISGGUI.tableModel.getValueAt(AISGGUI.devices.indexOf(device("KA")), 6)), 3000);
		}
		finally {
			new ProcessBuilder("kill", "-CONT", "" + pid).start().waitFor();
		}
	}
}
