import java.util.Arrays;

/**
 * Builds the AISG frames sent to the devices and the information fields of their commands, and
 * holds the byte helpers the other classes share.
 * <br><br>A frame here is unescaped and without flags: address, control, information field and
 * two FCS bytes (FCS-16, low byte first). SerialConnection.sendFrame adds flags and escapes.
 * <br>An information field is a header byte, the procedure code, the data length (two bytes, low
 * byte first) and the data.
 */
public class AISGCommResp {

	/** Address every device listens to */
	public static final byte BROADCAST = (byte) 0xFF;
	/** Control of an XID command, P set */
	public static final byte XID = (byte) 0xBF;
	/** Control of a SNRM command (link establishment), P set */
	public static final byte SNRM = (byte) 0x93;
	/** Control of the UA answer, F set; XID answers carry it too, with an information field */
	public static final byte UA = (byte) 0x73;
	/** Control of the DM answer, F set */
	public static final byte DM = (byte) 0x1F;
	/** Control of the FRMR answer, F set */
	public static final byte FRMR = (byte) 0x97;
	/** XID format identifier */
	public static final byte XIDFI = (byte) 0x81;
	/** XID group of the device scan and address assignment */
	public static final byte XIDGROUPADDRESS = (byte) 0xF0;
	/** XID group of the parameter determination */
	public static final byte XIDGROUPPARAMETERS = (byte) 0x80;
	/** XID parameter: unique ID */
	public static final byte XIDUNIQUEID = 0x01;
	/** XID parameter: address */
	public static final byte XIDADDRESS = 0x02;
	/** XID parameter: unique ID mask of a device scan */
	public static final byte XIDMASK = 0x03;
	/** XID parameter: device type */
	public static final byte XIDDEVICETYPE = 0x04;
	/** XID parameter: maximum information field the sender transmits */
	public static final byte XIDTXIFRAME = 0x05;
	/** XID parameter: maximum information field the sender receives */
	public static final byte XIDRXIFRAME = 0x06;
	/** XID parameter: window size the sender transmits */
	public static final byte XIDTXWINDOW = 0x07;
	/** XID parameter: window size the sender receives */
	public static final byte XIDRXWINDOW = 0x08;

	/** First byte of every information field */
	public static final byte INFOHEADER = 0x00;
	/** Basic information field size */
	public static final int BASICIFRAMESIZE = 74;

	/** Procedure code: Reset Software */
	public static final byte RESETSOFTWARE = 0x03;
	/** Procedure code: Get Error Status */
	public static final byte GETERRORSTATUS = 0x04;
	/** Procedure code: Get Tilt */
	public static final byte GETTILT = 0x34;
	/** Procedure code: Vendor Specific */
	public static final byte VENDORSPECIFIC = (byte) 0x90;
	/** Procedure code: Download Start */
	public static final byte DOWNLOADSTART = 0x2E;
	/** Procedure code: Store Data Start */
	public static final byte STOREDATASTART = 0x20;
	/** Procedure code: Store Data Block Segment */
	public static final byte STOREDATABLOCKSEGMENT = 0x21;
	/** Procedure code: Download End */
	public static final byte DOWNLOADEND = 0x22;

	/** Jaybeam vendor specific sub-command: Get LVDT */
	public static final byte JAYBEAMGETLVDT = 0x01;
	/** Jaybeam vendor specific sub-command: Get Supply Voltage */
	public static final byte JAYBEAMGETSUPPLYVOLTAGE = 0x02;
	/** Jaybeam vendor specific sub-command: Get Temperature */
	public static final byte JAYBEAMGETTEMPERATURE = 0x03;
	/** Jaybeam vendor specific sub-command: Get Actuator Moves */
	public static final byte JAYBEAMGETACTUATORMOVES = 0x04;
	/** Jaybeam vendor specific sub-command: Get Frame Error Count */
	public static final byte JAYBEAMGETFRAMEERRORCOUNT = 0x05;

	/**
	 * Two hexadecimal digits of a byte value
	 * @param value byte value, 0 to 255
	 * @return the value as two upper case hexadecimal digits
	 */
	public static String hexByteString(int value) {
		return String.format("%02X", value & 0xFF);
	}

	/**
	 * The first bytes of an array
	 * @param array bytes to cut
	 * @param length number of bytes kept
	 * @return a new array with the first length bytes
	 */
	public static byte[] trimByteArray(byte[] array, int length) {
		return Arrays.copyOf(array, length);
	}

	/**
	 * One line of text with the bytes of an array in hexadecimal, separated by spaces
	 * @param array bytes to show
	 * @return text such as "7E 01 FF"
	 */
	public static String displayByteArrayTxtArea(byte[] array) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			text.append(i == 0 ? "" : " ").append(hexByteString(array[i]));
		}
		return text.toString();
	}

	/**
	 * Joins address, control and information field and appends the FCS
	 * @param address device address
	 * @param control control byte
	 * @param info information field, may be empty
	 * @return the frame
	 */
	private static byte[] frame(byte address, byte control, byte[] info) {
		byte[] frame = new byte[info.length + 2];
		frame[0] = address;
		frame[1] = control;
		System.arraycopy(info, 0, frame, 2, info.length);
		return FCSProcess.fcsTx(frame);
	}

	/**
	 * Builds an XID information field: format identifier, group, group length and parameters
	 * @param group group identifier
	 * @param parameters each parameter as id, length and value
	 * @return the information field
	 */
	private static byte[] xidInfo(byte group, byte[]... parameters) {
		byte[] info = new byte[3];
		info[0] = XIDFI;
		info[1] = group;
		for (byte[] parameter : parameters) {
			int at = info.length;
			info = Arrays.copyOf(info, at + parameter.length);
			System.arraycopy(parameter, 0, info, at, parameter.length);
		}
		info[2] = (byte) (info.length - 3);
		return info;
	}

	/**
	 * One XID parameter
	 * @param id parameter identifier
	 * @param value parameter value
	 * @return id, length and value
	 */
	private static byte[] xidParameter(byte id, byte[] value) {
		byte[] parameter = new byte[value.length + 2];
		parameter[0] = id;
		parameter[1] = (byte) value.length;
		System.arraycopy(value, 0, parameter, 2, value.length);
		return parameter;
	}

	/**
	 * Device scan probe: an XID to all devices with a unique ID and its mask
	 * @param uniqueID unique ID probed, vendor code first
	 * @param mask bits of the unique ID that must match, same length
	 * @return the frame
	 */
	public static byte[] deviceScanComm(byte[] uniqueID, byte[] mask) {
		return frame(BROADCAST, XID, xidInfo(XIDGROUPADDRESS, xidParameter(XIDUNIQUEID, uniqueID), xidParameter(XIDMASK, mask)));
	}

	/**
	 * Address assignment: an XID to all devices giving the device of a unique ID its new address
	 * @param uniqueID unique ID of the device, vendor code first
	 * @param address new address
	 * @return the frame
	 */
	public static byte[] addressAssignment(byte[] uniqueID, byte address) {
		return frame(BROADCAST, XID, xidInfo(XIDGROUPADDRESS, xidParameter(XIDUNIQUEID, uniqueID), xidParameter(XIDADDRESS, new byte[] {address})));
	}

	/**
	 * Link establishment: SNRM to a device, answered by UA
	 * @param address device address
	 * @return the frame
	 */
	public static byte[] linkEstablishment(byte address) {
		return frame(address, SNRM, new byte[0]);
	}

	/**
	 * Parameter determination: an XID proposing the device's transfer parameters. The parameters
	 * are seen from the sender, so what the device receives is what this station transmits.
	 * @param address device address
	 * @param txIframeSize largest information field the device sends
	 * @param rxIframeSize largest information field the device receives
	 * @param txWindowSize window of the frames the device sends
	 * @param rxWindowSize window of the frames the device receives
	 * @return the frame
	 */
	public static byte[] parameterDetermination(byte address, int txIframeSize, int rxIframeSize, int txWindowSize, int rxWindowSize) {
		return frame(address, XID, xidInfo(XIDGROUPPARAMETERS,
				xidParameter(XIDTXIFRAME, new byte[] {(byte) (rxIframeSize >> 8), (byte) rxIframeSize}),
				xidParameter(XIDRXIFRAME, new byte[] {(byte) (txIframeSize >> 8), (byte) txIframeSize}),
				xidParameter(XIDTXWINDOW, new byte[] {(byte) rxWindowSize}),
				xidParameter(XIDRXWINDOW, new byte[] {(byte) txWindowSize})));
	}

	/**
	 * Information frame with an information field of at most the basic size
	 * @param address device address
	 * @param ns send sequence number
	 * @param nr receive sequence number
	 * @param info information field
	 * @param pf true to set the P/F bit
	 * @return the frame
	 */
	public static byte[] informationFrame(byte address, byte ns, byte nr, byte[] info, boolean pf) {
		return informationFrameNonBasicSize(BASICIFRAMESIZE, address, ns, nr, info, pf);
	}

	/**
	 * Information frame with an information field of at most a negotiated size
	 * @param size largest information field, longer fields are cut to it
	 * @param address device address
	 * @param ns send sequence number
	 * @param nr receive sequence number
	 * @param info information field
	 * @param pf true to set the P/F bit
	 * @return the frame
	 */
	public static byte[] informationFrameNonBasicSize(int size, byte address, byte ns, byte nr, byte[] info, boolean pf) {
		byte control = (byte) (((ns & 0x07) << 1) | ((nr & 0x07) << 5) | (pf ? 0x10 : 0));
		return frame(address, control, trimByteArray(info, Math.min(size, info.length)));
	}

	/**
	 * Receive Ready with P set: the poll of a device
	 * @param address device address
	 * @param nr receive sequence number
	 * @return the frame
	 */
	public static byte[] receiveReady(byte address, byte nr) {
		return frame(address, (byte) (0x11 | ((nr & 0x07) << 5)), new byte[0]);
	}

	/**
	 * Receive Not Ready with P set
	 * @param address device address
	 * @param nr receive sequence number
	 * @return the frame
	 */
	public static byte[] receiveNotReady(byte address, byte nr) {
		return frame(address, (byte) (0x15 | ((nr & 0x07) << 5)), new byte[0]);
	}

	/**
	 * Information field of a command
	 * @param code procedure code
	 * @param data command data
	 * @return header, code, data length (low byte first) and data
	 */
	private static byte[] command(byte code, byte[] data) {
		byte[] info = new byte[data.length + 4];
		info[0] = INFOHEADER;
		info[1] = code;
		info[2] = (byte) data.length;
		info[3] = (byte) (data.length >> 8);
		System.arraycopy(data, 0, info, 4, data.length);
		return info;
	}

	/** @return information field of Get Error Status */
	public static byte[] commandGetErrorStatus() {
		return command(GETERRORSTATUS, new byte[0]);
	}

	/** @return information field of Get Tilt */
	public static byte[] commandGetTilt() {
		return command(GETTILT, new byte[0]);
	}

	/** @return Jaybeam sub-command Get LVDT */
	public static byte[] jaybeamCommandGetLVDT() {
		return new byte[] {JAYBEAMGETLVDT};
	}

	/** @return Jaybeam sub-command Get Supply Voltage */
	public static byte[] jaybeamCommandGetSupplyVoltage() {
		return new byte[] {JAYBEAMGETSUPPLYVOLTAGE};
	}

	/** @return Jaybeam sub-command Get Temperature */
	public static byte[] jaybeamCommandGetTemperature() {
		return new byte[] {JAYBEAMGETTEMPERATURE};
	}

	/** @return Jaybeam sub-command Get Actuator Moves */
	public static byte[] jaybeamCommandGetActuatorMoves() {
		return new byte[] {JAYBEAMGETACTUATORMOVES};
	}

	/** @return Jaybeam sub-command Get Frame Error Count */
	public static byte[] jaybeamCommandGetFrameErrorCount() {
		return new byte[] {JAYBEAMGETFRAMEERRORCOUNT};
	}

	/**
	 * Vendor specific command to a managed device: its vendor code, then the vendor's command
	 * @param deviceIndex index of the device among the managed devices
	 * @param command vendor's command
	 * @return the information field
	 */
	public static byte[] cmdRespVendorSpecific(int deviceIndex, byte[] command) {
		byte[] vendorCode = ((Device) AISGGUI.devices.elementAt(deviceIndex)).getVendorCodeVal();
		byte[] data = new byte[command.length + 2];
		data[0] = vendorCode[0];
		data[1] = vendorCode[1];
		System.arraycopy(command, 0, data, 2, command.length);
		return command(VENDORSPECIFIC, data);
	}

	/** @return information field of Download Start */
	public static byte[] commandDownloadStart() {
		return command(DOWNLOADSTART, new byte[0]);
	}

	/**
	 * @param block block number
	 * @param length block length in bytes
	 * @return information field of Store Data Start, both values low byte first
	 */
	public static byte[] commandStoreDataStart(int block, int length) {
		return command(STOREDATASTART, new byte[] {(byte) block, (byte) (block >> 8), (byte) length, (byte) (length >> 8)});
	}

	/**
	 * @param segment segment number in the block
	 * @param data segment data
	 * @return information field of Store Data Block Segment
	 */
	public static byte[] commandStoreDataBlockSegment(int segment, byte[] data) {
		byte[] segmentData = new byte[data.length + 1];
		segmentData[0] = (byte) segment;
		System.arraycopy(data, 0, segmentData, 1, data.length);
		return command(STOREDATABLOCKSEGMENT, segmentData);
	}

	/** @return information field of Download End */
	public static byte[] commandDownloadEnd() {
		return command(DOWNLOADEND, new byte[0]);
	}

	/** @return information field of Reset Software */
	public static byte[] commandReset() {
		return command(RESETSOFTWARE, new byte[0]);
	}
}
