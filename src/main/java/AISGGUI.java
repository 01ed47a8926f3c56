import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Main window of the AISG Graphical User Interface. It opens and closes the serial port, runs the
 * bus scan, sends the commands to the selected device, handles every frame the main serial
 * connection receives and shows the managed devices.
 */
public class AISGGUI extends JFrame {

	/** Init file read at start, one value a line */
	public static final String INITFILE = "AISGGUI.ini";
	/** Folder of the daily logs */
	public static final String LOGFOLDER = "logFiles";
	/** Name of a poll in the waiting list */
	private static final String POLL = "Primary station poll";
	/** Columns of the device table, in the order of Device.toStringArray */
	private static final String[] COLUMNS = {"Address", "Type", "Vendor", "Model", "Base Station", "Sector", "Communicating", "Errors"};

	/** History of the frames sent, created by LogTimer */
	public static FrameHistory cmdHistory;
	/** History of the frames received, created by LogTimer */
	public static FrameHistory responseHistory;
	/** Delay between frames in ms, read from the init file */
	public static long InterframeDelay;
	/** Delay between download frames in ms, read from the init file */
	public static long DownloadInterframeDelay;
	/** Colour of a message in progress */
	public static final Color BLUE = new Color(0, 0, 153);
	/** Colour of an error message */
	public static final Color RED = new Color(204, 0, 0);
	/** Shows the errors of the selected device */
	public static JButton listDevErrorsButton = new JButton("List Errors");

	/** Serial parameters read from the init file */
	static SerialParameters parameters;
	/** The managed devices */
	static Vector devices = new Vector();
	/** Commands waiting for their response */
	static WaitResponseList waitList = new WaitResponseList();
	/** The main serial connection */
	static SerialConnection connection;
	/** Polls the communicating devices */
	static PollingThread pollingThread;
	/** Times out the waiting commands */
	static CommTimer commTimer;
	/** Auto check of a Jaybeam RET, null when none runs */
	static LvdtQueryThread autoCheck;
	/** The running bus scan */
	static BusScanProcess scanProcess;
	/** The running software download */
	static SoftDownloadProcess downloadProcess;

	/** Unique IDs of the managed devices */
	static DefaultListModel devListModel = new DefaultListModel();
	/** Device list, its selection is the selected device */
	static JList devList = new JList(devListModel);
	/** Model of the device table */
	static CustomTableModel tableModel = new CustomTableModel();
	/** Description of the selected device */
	static JTextArea description = new JTextArea(20, 44);
	/** Transfer parameter fields */
	static JTextField txIframeField = new JTextField(4), rxIframeField = new JTextField(4), txWindowField = new JTextField(3), rxWindowField = new JTextField(3);
	/** Command buttons */
	static JButton portButton = new JButton("Open Port"), scanButton = new JButton("Bus Scan"), assignButton = new JButton("Assign Address"),
			connectButton = new JButton("Connect"), parameterButton = new JButton("Parameter Determination"), autoCheckButton = new JButton("Auto Check"),
			downloadButton = new JButton("Software Download"), saveButton = new JButton("Save Devices"), loadButton = new JButton("Load Devices");

	/**
	 * Builds the main window
	 */
	public AISGGUI() {
		super("AISG Graphical User Interface");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		tableModel.setColumnIdentifiers(COLUMNS);
		description.setEditable(false);
		devList.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
				String address = index < devices.size() ? " (address " + (((Device) devices.elementAt(index)).getAddressVal() & 0xFF) + ")" : "";
				return super.getListCellRendererComponent(list, value + address, index, selected, focus);
			}
		});
		devList.addListSelectionListener(e -> {
			updateDevDescription();
			updateCommandButtonPanel();
			if (selectedDevice() != null) {
				updateTransferParameterFields(selectedDevice());
			}
		});
		devListModel.addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) {
				updateDevDescription();
			}
			public void intervalRemoved(ListDataEvent e) {
			}
			public void contentsChanged(ListDataEvent e) {
			}
		});

		portButton.addActionListener(e -> {
			if (connection.isOpen()) {
				closePort();
			}
			else {
				openPort();
			}
		});
		scanButton.addActionListener(e -> busScan());
		assignButton.addActionListener(e -> {
			String text = JOptionPane.showInputDialog(this, "New address (1 to 254):");
			if (text != null) {
				try {
					int address = Integer.parseInt(text.trim());
					if (address < 1 || address > 254) {
						throw new NumberFormatException();
					}
					assignAddress(selectedDevice(), (byte) address);
				}
				catch (NumberFormatException n) {
					JOptionPane.showMessageDialog(this, "\"" + text + "\" is not an address from 1 to 254", "Assign Address", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		connectButton.addActionListener(e -> connect(selectedDevice()));
		parameterButton.addActionListener(e -> {
			String refused = parameterDetermination(selectedDevice());
			if (refused != null) {
				JOptionPane.showMessageDialog(this, refused, "Parameter Determination", JOptionPane.ERROR_MESSAGE);
			}
		});
		autoCheckButton.addActionListener(e -> {
			if (autoCheck == null) {
				startAutoCheck(devList.getSelectedIndex());
			}
			else {
				stopAutoCheck();
			}
		});
		listDevErrorsButton.addActionListener(e -> {
			listDevErrorsButton.setBackground(null);
			JOptionPane.showMessageDialog(this, deviceErrors(selectedDevice()), "Device Errors", JOptionPane.INFORMATION_MESSAGE);
		});
		downloadButton.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser();
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				softwareDownload(selectedDevice(), chooser.getSelectedFile());
			}
		});
		saveButton.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser();
			if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				try {
					saveDevices(chooser.getSelectedFile());
				}
				catch (IOException x) {
					JOptionPane.showMessageDialog(this, "Devices not saved: " + x.getMessage(), "Save Devices", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		loadButton.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser();
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				loadDevices(chooser.getSelectedFile());
			}
		});

		JPanel tools = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (JButton button : new JButton[] {portButton, scanButton, saveButton, loadButton}) {
			tools.add(button);
		}
		JPanel fields = new JPanel(new GridLayout(2, 4, 4, 2));
		fields.setBorder(BorderFactory.createTitledBorder("Transfer parameters"));
		for (String name : new String[] {"Tx I-frame size", "Rx I-frame size", "Tx window", "Rx window"}) {
			fields.add(new JLabel(name));
		}
		for (JTextField field : new JTextField[] {txIframeField, rxIframeField, txWindowField, rxWindowField}) {
			fields.add(field);
		}
		JPanel commands = new JPanel(new GridLayout(0, 1, 2, 2));
		commands.setBorder(BorderFactory.createTitledBorder("Commands"));
		for (JButton button : new JButton[] {assignButton, connectButton, parameterButton, autoCheckButton, listDevErrorsButton, downloadButton}) {
			commands.add(button);
		}
		JPanel side = new JPanel(new BorderLayout());
		side.add(commands, BorderLayout.NORTH);
		side.add(fields, BorderLayout.SOUTH);
		JPanel center = new JPanel(new BorderLayout());
		center.add(new JScrollPane(new JTable(tableModel)), BorderLayout.CENTER);
		center.add(new JScrollPane(description), BorderLayout.SOUTH);
		JScrollPane list = new JScrollPane(devList);
		list.setBorder(BorderFactory.createTitledBorder("Devices"));
		getContentPane().add(tools, BorderLayout.NORTH);
		getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, list, center), BorderLayout.CENTER);
		getContentPane().add(side, BorderLayout.EAST);
		pack();
		updateCommandButtonPanel();
	}

	/**
	 * Starts the program: reads the init file, starts the logs and the threads that serve the
	 * main connection, then opens the main window
	 * @param args not used
	 */
	public static void main(String[] args) {
		DeviceFileReader init = new DeviceFileReader(INITFILE);
		parameters = new SerialParameters(init.readString(), init.readInt(), init.readInt(), init.readInt(), init.readInt(), init.readInt(), init.readInt());
		InterframeDelay = init.readInt();
		DownloadInterframeDelay = init.readInt();
		try {
			init.close();
		}
		catch (IOException e) {
			System.out.println("Could not close " + INITFILE);
		}
		new File(LOGFOLDER).mkdirs();
		new LogTimer("AISG");
		connection = new SerialConnection(parameters);
		pollingThread = new PollingThread(devices, waitList, cmdHistory, connection);
		commTimer = new CommTimer(devices, waitList, cmdHistory);
		SwingUtilities.invokeLater(() -> new AISGGUI().setVisible(true));
	}

	/**
	 * Opens the main connection, or tells why it can't, and lets polling follow
	 */
	static void openPort() {
		try {
			connection.openConnection();
		}
		catch (SerialConnectionException e) {
			JOptionPane.showMessageDialog(null, "Port " + parameters.getPortName() + " could not be opened" + (e.getMessage() == null ? "" : ": " + e.getMessage()), "Serial Port", JOptionPane.ERROR_MESSAGE);
		}
		portChanged();
	}

	/**
	 * Closes the main connection and lets polling follow
	 */
	static void closePort() {
		connection.closeConnection();
		portChanged();
	}

	/**
	 * Tells polling and the auto check whether the main connection is open
	 */
	private static void portChanged() {
		pollingThread.connectionUpdated(connection.isOpen());
		if (autoCheck != null) {
			autoCheck.connectionUpdated(connection.isOpen());
		}
		updateCommandButtonPanel();
	}

	/**
	 * Holds polling, or lets it go on where the port is open
	 * @param hold true to hold polling
	 */
	public static void holdPolling(boolean hold) {
		pollingThread.connectionUpdated(!hold && connection.isOpen());
	}

	/**
	 * @return the device selected in the device list, or null
	 */
	static Device selectedDevice() {
		int index = devList.getSelectedIndex();
		return index > -1 && index < devices.size() ? (Device) devices.elementAt(index) : null;
	}

	/**
	 * Sends a command on the main connection and registers the response it waits for
	 * @param frame the command
	 * @param address address the response comes from
	 * @param command command name
	 */
	private static void send(byte[] frame, byte address, String command) {
		Device waiter = new Device();
		waiter.setAddressVal(address);
		waitList.addWaitResponse(new WaitingResponse(waiter, command, 1000, 0));
		connection.sendFrame(frame);
		cmdHistory.updateFrameHistory(frame);
	}

	/**
	 * Gives a device a new address through its unique ID
	 * @param device device to address
	 * @param address new address
	 */
	static void assignAddress(Device device, byte address) {
		send(AISGCommResp.addressAssignment(device.getUniqueID(), address), address, "Address Assignment");
	}

	/**
	 * Establishes the link with a device
	 * @param device device to connect
	 */
	static void connect(Device device) {
		send(AISGCommResp.linkEstablishment(device.getAddressVal()), device.getAddressVal(), "Link Establishment");
	}

	/**
	 * Proposes the four transfer parameter fields to a device
	 * @param device device to negotiate with
	 * @return why the fields were refused, or null when the command was sent
	 */
	static String parameterDetermination(Device device) {
		int[] values = new int[4];
		JTextField[] fields = {txIframeField, rxIframeField, txWindowField, rxWindowField};
		for (int i = 0; i < 4; i++) {
			try {
				values[i] = Integer.parseInt(fields[i].getText().trim());
			}
			catch (NumberFormatException e) {
				return "\"" + fields[i].getText() + "\" is not a number";
			}
		}
		send(AISGCommResp.parameterDetermination(device.getAddressVal(), values[0], values[1], values[2], values[3]), device.getAddressVal(), "Parameter Determination");
		return null;
	}

	/**
	 * Starts the auto check of a managed Jaybeam RET
	 * @param index index of the device among the managed devices
	 */
	static void startAutoCheck(int index) {
		autoCheck = new LvdtQueryThread((Device) devices.elementAt(index), waitList, cmdHistory, connection, index);
		updateCommandButtonPanel();
	}

	/**
	 * Ends the auto check
	 */
	public static void stopAutoCheck() {
		if (autoCheck != null) {
			autoCheck.stopChecking();
			autoCheck = null;
			updateCommandButtonPanel();
		}
	}

	/**
	 * @param device a device
	 * @return its current errors and its error log
	 */
	static String deviceErrors(Device device) {
		String errors = device.getErrorsText();
		return "Current errors:\n" + (errors.length() == 0 ? "No Errors\n" : errors) + "\nError log:\n" + device.readErrorLog();
	}

	/**
	 * Handles every frame the main connection receives: checks its FCS, logs it and takes the
	 * answers to the commands sent
	 * @param frame received frame, without flags and escapes
	 */
	public static synchronized void drivenByPortInput(byte[] frame) {
		responseHistory.updateFrameHistory(frame);
		if (!FCSProcess.fcsRx(frame)) {
			responseHistory.updateFrameHistoryMsg("Invalid Frame! FCS check failed");
			return;
		}
		byte address = frame[0];
		byte control = frame[1];
		int index = Device.sweepManagedDevicesByAddress(devices, address);
		if (control == AISGCommResp.UA && frame.length > 7 && frame[2] == AISGCommResp.XIDFI) {
			xidAnswer(frame, index);
		}
		else if (index > -1) {
			Device device = (Device) devices.elementAt(index);
			if (control == AISGCommResp.UA) {
				if (removeWaiting(address, "Link Establishment")) {
					device.setComStatus(true);
					device.setEnabledStatus(true);
					device.setSequenceNumberSend((byte) 0);
					device.setSequenceNumberReceived((byte) 0);
					device.setPollTimeOuts(0);
				}
			}
			else if ((control & 0x01) == 0) {
				informationAnswer(device, frame);
			}
			else if ((control & 0x0F) == 0x01) {
				if (removeWaiting(address, POLL)) {
					device.setPollTimeOuts(0);
				}
			}
			else if (control == AISGCommResp.DM || control == AISGCommResp.FRMR) {
				responseHistory.updateFrameHistoryMsg((control == AISGCommResp.DM ? "DM" : "FRMR") + " received from address " + (address & 0xFF) + ", link lost");
				while (removeWaiting(address, null) || removeWaiting(address, POLL)) {
				}
				device.setComStatus(false);
				device.setEnabledStatus(false);
			}
		}
		updateDevDescription();
		updateCommandButtonPanel();
	}

	/**
	 * Removes the first waiting command of an address
	 * @param address address the response comes from
	 * @param command command name, or null for any command but a poll
	 * @return true if one was waiting
	 */
	private static boolean removeWaiting(byte address, String command) {
		synchronized (waitList) {
			for (int i = 0; i < waitList.getSizeOfList(); i++) {
				String waiting = waitList.getWaiterCommand(i);
				if (waitList.getWaiterDevice(i).getAddressVal() == address && (command == null ? !POLL.equals(waiting) : command.equals(waiting))) {
					waitList.removeWaitResponse(i);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Takes the answer to an address assignment or a parameter determination
	 * @param frame the answer, an XID information field after a UA control
	 * @param index index of the managed device at the frame's address, or -1
	 */
	private static void xidAnswer(byte[] frame, int index) {
		byte address = frame[0];
		if (frame[3] == AISGCommResp.XIDGROUPADDRESS && removeWaiting(address, "Address Assignment")) {
			byte[] uniqueID = xidValue(frame, AISGCommResp.XIDUNIQUEID);
			if (uniqueID != null && uniqueID.length > 2) {
				String vendor = new String(uniqueID, 0, 2);
				int found = Device.sweepManagedDevicesByUniqueID(devices, Arrays.copyOfRange(uniqueID, 2, uniqueID.length), Arrays.asList(Device.VDRCODE).indexOf(vendor));
				if (found > -1) {
					((Device) devices.elementAt(found)).setAddressVal(address);
					SwingUtilities.invokeLater(() -> devList.repaint());
				}
			}
		}
		else if (frame[3] == AISGCommResp.XIDGROUPPARAMETERS && index > -1 && removeWaiting(address, "Parameter Determination")) {
			Device device = (Device) devices.elementAt(index);
			device.setTxIframeSize(xidNumber(frame, AISGCommResp.XIDTXIFRAME, device.getTxIframeSize()));
			device.setRxIframeSize(xidNumber(frame, AISGCommResp.XIDRXIFRAME, device.getRxIframeSize()));
			device.setTxWindowSize(xidNumber(frame, AISGCommResp.XIDTXWINDOW, device.getTxWindowSize()));
			device.setRxWindowSize(xidNumber(frame, AISGCommResp.XIDRXWINDOW, device.getRxWindowSize()));
			updateTransferParameterFields(device);
			connection.setMaxPayload(device.getTxIframeSize());
		}
	}

	/**
	 * Finds a parameter in an XID frame
	 * @param frame XID frame with its FCS
	 * @param id parameter identifier
	 * @return the parameter value, or null
	 */
	private static byte[] xidValue(byte[] frame, byte id) {
		int end = Math.min(frame.length - 2, 5 + (frame[4] & 0xFF));
		for (int i = 5; i + 1 < end; i += 2 + (frame[i + 1] & 0xFF)) {
			if (frame[i] == id && i + 2 + (frame[i + 1] & 0xFF) <= end) {
				return Arrays.copyOfRange(frame, i + 2, i + 2 + (frame[i + 1] & 0xFF));
			}
		}
		return null;
	}

	/**
	 * Reads a numeric XID parameter, high byte first
	 * @param frame XID frame with its FCS
	 * @param id parameter identifier
	 * @param absent value when the parameter is missing
	 * @return the parameter value
	 */
	private static int xidNumber(byte[] frame, byte id, int absent) {
		byte[] value = xidValue(frame, id);
		if (value == null) {
			return absent;
		}
		int number = 0;
		for (byte b : value) {
			number = (number << 8) | (b & 0xFF);
		}
		return number;
	}

	/**
	 * Takes an information frame answer of a connected device: checks and advances its receive
	 * sequence number, removes the command waiting for it and stores what it reports
	 * @param device the device
	 * @param frame the answer
	 */
	private static void informationAnswer(Device device, byte[] frame) {
		if (((frame[1] >> 1) & 0x07) != device.getSequenceNumberReceived()) {
			responseHistory.updateFrameHistoryMsg("Frame out of sequence from address " + (device.getAddressVal() & 0xFF));
			return;
		}
		device.incrementSequenceNumberReceived();
		removeWaiting(device.getAddressVal(), null);
		if (frame.length < 9) {
			return;
		}
		byte code = frame[3];
		if (code == AISGCommResp.GETTILT && device instanceof RETDevice && frame.length > 10) {
			((RETDevice) device).setCurrentTilt(word(frame, 7));
		}
		else if (code == AISGCommResp.GETERRORSTATUS) {
			byte[] errors = Arrays.copyOfRange(frame, 7, Math.max(7, Math.min(frame.length - 2, 6 + (frame[4] & 0xFF))));
			if (device.getErrors() == null || !Arrays.equals(errors, device.getErrors())) {
				device.setErrors(errors);
				device.addEntryErrorLog(new SimpleDateFormat("MM.dd.yyyy HH:mm:ss").format(new Date()) + " Get Error Status return codes:\n" + (errors.length == 0 ? "No errors" : device.getErrorsText()));
			}
		}
		else if (code == AISGCommResp.VENDORSPECIFIC && frame.length > 12) {
			switch (frame[9]) {
			case AISGCommResp.JAYBEAMGETLVDT:
				device.setLvdt(word(frame, 10));
				device.setSw1((frame[12] & 0x01) != 0);
				device.setSw2((frame[12] & 0x02) != 0);
				break;
			case AISGCommResp.JAYBEAMGETSUPPLYVOLTAGE:
				device.setSupplyVoltage(frame[10]);
				break;
			case AISGCommResp.JAYBEAMGETTEMPERATURE:
				device.setTemperature(frame[10]);
				break;
			case AISGCommResp.JAYBEAMGETACTUATORMOVES:
				device.setActuatorMoveCount(word(frame, 10));
				break;
			case AISGCommResp.JAYBEAMGETFRAMEERRORCOUNT:
				device.setFrameErrorCount(word(frame, 10));
				break;
			}
		}
	}

	/**
	 * @param frame a frame
	 * @param at index of the low byte
	 * @return two bytes, low byte first
	 */
	private static short word(byte[] frame, int at) {
		return (short) ((frame[at] & 0xFF) | (frame[at + 1] << 8));
	}

	/**
	 * Brings the device table and the selected device's description up to date
	 */
	public static void updateDevDescription() {
		SwingUtilities.invokeLater(() -> {
			for (int i = 0; i < devices.size(); i++) {
				String[] row = ((Device) devices.elementAt(i)).toStringArray();
				if (i < tableModel.getRowCount()) {
					tableModel.setRow(i, row);
				}
				else {
					tableModel.addRow(row);
				}
			}
			devList.repaint();
			Device d = selectedDevice();
			if (d == null) {
				description.setText("");
				return;
			}
			String text = "Unique ID: " + d.getUniqueIDString() + "\nAddress: " + (d.getAddressVal() & 0xFF)
					+ "\nType: " + Device.DEVTYPE[(d.getDevType() & 0xFF) - 1] + "\nVendor: " + d.getVendorCodeText()
					+ "\nCommunicating: " + (d.getComStatus() ? "YES" : "NO") + "    Enabled: " + d.getEnabledStatus()
					+ "\nTransfer parameters: Tx I-frame " + d.getTxIframeSize() + ", Rx I-frame " + d.getRxIframeSize() + ", Tx window " + d.getTxWindowSize() + ", Rx window " + d.getRxWindowSize();
			if (d instanceof RETDevice) {
				text += "\nTilt: " + ((RETDevice) d).getCurrentTilt();
			}
			if (d.getVendorIdx() == Device.JAYBEAMINDEX) {
				text += "\nLVDT: " + d.getLvdt() + "    Endstop 1: " + d.getSw1() + "    Endstop 2: " + d.getSw2()
						+ "\nSupply voltage: " + d.getSupplyVoltage() + "    Temperature: " + d.getTemperature()
						+ "\nActuator moves: " + d.getActuatorMoveCount() + "    Frame error count: " + d.getFrameErrorCount();
			}
			description.setText(text + "\n" + deviceErrors(d));
		});
	}

	/**
	 * Enables each command only where it applies to the selected device
	 */
	public static void updateCommandButtonPanel() {
		SwingUtilities.invokeLater(() -> {
			Device d = selectedDevice();
			boolean open = connection != null && connection.isOpen();
			boolean linked = open && d != null && d.getComStatus();
			portButton.setText(open ? "Close Port" : "Open Port");
			assignButton.setEnabled(open && d != null);
			connectButton.setEnabled(open && d != null && !d.getComStatus());
			parameterButton.setEnabled(linked);
			downloadButton.setEnabled(linked);
			autoCheckButton.setText(autoCheck == null ? "Auto Check" : "Stop Auto Check");
			autoCheckButton.setEnabled(autoCheck != null || (linked && d.isRET() && d.getVendorIdx() == Device.JAYBEAMINDEX));
			listDevErrorsButton.setEnabled(d != null);
			saveButton.setEnabled(!devices.isEmpty());
		});
	}

	/**
	 * Shows a device's transfer parameters in the four fields
	 * @param device the device
	 */
	public static void updateTransferParameterFields(Device device) {
		SwingUtilities.invokeLater(() -> {
			txIframeField.setText("" + device.getTxIframeSize());
			rxIframeField.setText("" + device.getRxIframeSize());
			txWindowField.setText("" + device.getTxWindowSize());
			rxWindowField.setText("" + device.getRxWindowSize());
		});
	}

	/**
	 * Builds a modal dialog that holds the main connection: the connection is closed now and
	 * opened again, where it was open, when the dialog closes
	 * @param title dialog title
	 * @param rows components shown one a row
	 * @param buttons components of the last row
	 * @param width dialog width
	 * @param height dialog height
	 * @param onClose run when the dialog closes, before the connection opens again
	 * @return the dialog, not shown yet
	 */
	private static JDialog connectionHoldingDialog(String title, Component[] rows, Component[] buttons, int width, int height, Runnable onClose) {
		boolean wasOpen = connection.isOpen();
		closePort();
		JDialog dialog = new JDialog((JFrame) null, title, true);
		JPanel panel = new JPanel(new GridLayout(0, 1, 4, 4));
		panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		for (Component c : rows) {
			panel.add(c);
		}
		JPanel buttonRow = new JPanel();
		for (Component c : buttons) {
			buttonRow.add(c);
		}
		panel.add(buttonRow);
		dialog.getContentPane().add(panel);
		dialog.setSize(width, height);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				onClose.run();
				if (wasOpen) {
					openPort();
				}
				updateDevDescription();
			}
		});
		return dialog;
	}

	/**
	 * Runs the bus scan wizard; the main connection is closed for the scan and opened again
	 * after it where it was open
	 */
	static void busScan() {
		JLabel subTitle = new JLabel(" "), progressLabel = new JLabel(" "), howMany = new JLabel(" ");
		JLabel waitNotice = new JLabel("Scanning, please wait..."), vdrSelection = new JLabel("Vendor:");
		JProgressBar progressBar = new JProgressBar(0, 100);
		JButton cancelButton = new JButton("Cancel"), skipButton = new JButton("Skip"), backButton = new JButton("Back");
		JDialog dialog = connectionHoldingDialog("Bus Scan Wizard", new Component[] {subTitle, progressLabel, progressBar, howMany, waitNotice},
				new Component[] {vdrSelection, backButton, skipButton, cancelButton}, 460, 280, () -> scanProcess.cancelProcedure());
		skipButton.addActionListener(e -> BusScanProcess.skipCurrentVendor());
		backButton.addActionListener(e -> BusScanProcess.goBackVendor());
		cancelButton.addActionListener(e -> {
			if (cancelButton.getText().equals("Stop")) {
				scanProcess.cancelProcedure();
				cancelButton.setText("Close");
			}
			else {
				dialog.dispose();
			}
		});
		scanProcess = new BusScanProcess(parameters, devices, devListModel, devList, progressLabel, progressBar, cmdHistory, responseHistory,
				cancelButton, skipButton, backButton, vdrSelection, subTitle, howMany, waitNotice);
		dialog.setVisible(true);
	}

	/**
	 * Downloads a file to a device in the Download Finish Window. The main connection, polling
	 * and any auto check are held during the download and come back when the window closes.
	 * @param device device to download to
	 * @param file file to download
	 */
	static void softwareDownload(Device device, File file) {
		int segmentSize = device.getRxIframeSize() - 5;
		int blockLength = Math.min(SoftDownloadProcess.MAXBLOCKSIZE, SoftDownloadProcess.MAXSEGMENTSPERBLOCK * segmentSize);
		long rest = file.length() % blockLength;
		int segments = (int) (file.length() / blockLength * ((blockLength + segmentSize - 1) / segmentSize) + (rest + segmentSize - 1) / segmentSize);
		JProgressBar progressBar = new JProgressBar(0, 100);
		progressBar.setStringPainted(true);
		JLabel label = new JLabel(" ");
		JButton cancelCloseButton = new JButton("Cancel");
		JDialog dialog = connectionHoldingDialog("Download Finish Window",
				new Component[] {new JLabel("Downloading " + file.getName() + " to address " + (device.getAddressVal() & 0xFF)), progressBar, label},
				new Component[] {cancelCloseButton}, 420, 180, () -> {
					downloadProcess.cancelProcedure();
					updateTransferParameterFields(device);
				});
		cancelCloseButton.addActionListener(e -> {
			if (cancelCloseButton.getText().equals("Cancel")) {
				downloadProcess.cancelProcedure();
			}
			else {
				dialog.dispose();
			}
		});
		downloadProcess = new SoftDownloadProcess(parameters, device, progressBar, label, cancelCloseButton, cmdHistory, responseHistory,
				file.getPath(), blockLength, segments);
		dialog.setVisible(true);
	}

	/**
	 * Writes the managed devices in order to a file, each as its toStringAllAttributes
	 * @param file file to write
	 * @throws IOException when the file can't be written
	 */
	static void saveDevices(File file) throws IOException {
		try (FileWriter out = new FileWriter(file)) {
			for (int i = 0; i < devices.size(); i++) {
				out.write(((Device) devices.elementAt(i)).toStringAllAttributes() + "\n");
			}
		}
	}

	/**
	 * Reads the devices of a file written by saveDevices and manages those not managed yet
	 * @param file file to read
	 */
	static void loadDevices(File file) {
		DeviceFileReader reader = new DeviceFileReader(file.getPath());
		for (Device device = reader.readDevice(); device != null; device = reader.readDevice()) {
			if (Device.sweepManagedDevicesByUniqueID(devices, device.getSerialNoVal(), device.getVendorIdx()) == -1) {
				devices.addElement(device);
				devListModel.addElement(device.getUniqueIDString());
			}
		}
		try {
			reader.close();
		}
		catch (IOException e) {
			System.out.println("Could not close " + file);
		}
		updateDevDescription();
		updateCommandButtonPanel();
	}
}
