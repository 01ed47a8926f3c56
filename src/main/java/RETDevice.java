/**
 * Class that models a RET unit, extends Device class
 * Models RET device reported information
 */

public class RETDevice extends Device {
	/** Constant representing bitmask for frequency band 800MHz*/
	public static final int FREQ800 = 1;
	/** Constant representing bitmask for frequency band 900MHz*/
	public static final int FREQ900 = 2;
	/** Constant representing bitmask for frequency band 1500MHz*/
	public static final int FREQ1500 = 4;
	/** Constant representing bitmask for frequency band 1700MHz*/
	public static final int FREQ1700 = 8;
	/** Constant representing bitmask for frequency band 1900MHz*/
	public static final int FREQ1900 = 16;
	/** Constant representing bitmask for frequency band 2100MHz*/
	public static final int FREQ2100 = 32;
	/** Constant representing maximum number of frequency bands a RET unit can support */
	public static final int MAXFREQBAND = 3;
	//Attributes for RET 
	/** 2 octet storing possible frequency bands as bitmask*/
	private short freqBands;
	/** Array containing corresponding values for beam with vector */
	private byte[] beamWidthBand;
	/** Array containing corresponding values for gain vector */
	private byte[] gainBand;
	/** Contents of antenna model number */
	private byte[] antennaModelNumber;
	/** Contents of antenna serial number */
	private byte[] antennaSerialNumber;
	/** Contents of attached RS485 device configuration */
	private byte[] configData;
	/** Maximum tilt in centidegrees */
	private short maxTilt;
	/** Minimum tilt in centidegrees */
	private short minTilt;
	/** Actual tilt in centidegrees */
	private short currentTilt;
	
/**
 * RET device constructor, creates it without values
 */	
	public RETDevice() {
		// The three band fields are bitmask values that are combined with OR. For example, 900 MHz
		// plus 1900 MHz gives 2 | 16 = 18.
		super();
		freqBands = 0;
		// Arrays are sized by MAXFREQBAND (3), so at most three bands have a beam width and a gain
		// slot.
		beamWidthBand = new byte[MAXFREQBAND];
		gainBand = new byte[MAXFREQBAND];
		// Buffer sizes are 17 bytes for serial, 15 for model and 70 for config. The zeroing loops
		// below must use the same bounds.
		antennaSerialNumber = new byte[17];
		antennaModelNumber = new byte[15];
		configData = new byte[70];
		for (int ii = 0; ii < 70; ii++) {
			configData[ii] = 0x00;
		}
		for (int ii = 0; ii < MAXFREQBAND; ii++) {
			beamWidthBand[ii] = 0x00;
			gainBand[ii] = 0x00;
		}
		for (int ii = 0; ii < 17; ii++) {
			antennaSerialNumber[ii] = 0x00;
		}
		for (int ii = 0; ii < 15; ii++) {
			antennaModelNumber[ii] = 0x00;
		}
		maxTilt = 0;
		minTilt = 0;
		currentTilt = 0;
	}

/**
 * RET device override constructor, sets parent class attributes based on Device parameter, used when a frame
 * from an unknown device is received and then converted into a RET device
 * @param baseDevice device from which common Device data is to be copied to this RETDevice object
 */		
	public RETDevice(Device baseDevice) {
		// No explicit super call is made, so Device() runs first and each common field is then
		// copied through its setter.
		super.setAddressVal(baseDevice.getAddressVal());
		super.setDevType(baseDevice.getDevType());
		super.setVendorCodeIdx(baseDevice.getVendorIdx());
		super.setSerialNoVal(baseDevice.getSerialNoVal());
		super.setModelNoVal(baseDevice.getModelNoVal());
		super.setInstallDate(baseDevice.getInstallDate());
		super.setInstallerID(baseDevice.getInstallerID());
		super.setBaseStationID(baseDevice.getBaseStationID());
		super.setSectorID(baseDevice.getSectorID());
		super.setSupportedBitRates(baseDevice.getSupportedBitRates());
		super.setAntennaBearing(baseDevice.getAntennaBearing());
		super.setMechanicalTilt(baseDevice.getMechanicalTilt());
		super.setCurrentBitRate(baseDevice.getCurrentBitRate());
		super.setEnabledStatus(baseDevice.getEnabledStatus());
		super.setComStatus(baseDevice.getComStatus());
		super.setHwVersion(baseDevice.getHwVersion());
		super.setSwVersion(baseDevice.getSwVersion());
		super.updateResetReceived(baseDevice.isResetReceived());
		super.setMemorySection(baseDevice.getMemorySection());
		super.setErrors(baseDevice.getErrors());
		super.setAlarmLogPointer(baseDevice.getAlarmLogPointer());
		super.setAlarmLog(baseDevice.getAlarmLog());
		super.setSequenceNumberReceived(baseDevice.getSequenceNumberReceived());
		super.setSequenceNumberSend(baseDevice.getSequenceNumberSend());
		super.setFRMRCondition(baseDevice.getFRMRCondition());
		super.setOldBitRate(baseDevice.getOldBitRate());
		super.setRejectedFrame(baseDevice.getRejectedFrame());
		super.setIqueue(baseDevice.getIqueue());
		super.setRxIframeSize(baseDevice.getRxIframeSize());
		super.setRxWindowSize(baseDevice.getRxWindowSize());
		super.setTxIframeSize(baseDevice.getTxIframeSize());
		super.setTxWindowSize(baseDevice.getTxWindowSize());
		super.setDelayingResponse(baseDevice.isDelayingResponse());
		super.setPollTimeOuts(baseDevice.getPollTimeOuts());
		super.setFoundInBus(baseDevice.isFoundInBus());
		super.setShowMainValue(baseDevice.isShowMainValue());
		super.setStringArrayErrorLog(baseDevice.getStringArrayErrorLog());
		// The RET fields start in the same empty state as in the no-argument constructor. Both
		// constructors must be kept in step.
		freqBands = 0;
		beamWidthBand = new byte[MAXFREQBAND];
		gainBand = new byte[MAXFREQBAND];
		antennaSerialNumber = new byte[17];
		antennaModelNumber = new byte[15];
		configData = new byte[70];
		for (int ii = 0; ii < 70; ii++) {
			configData[ii] = 0x00;
		}
		for (int ii = 0; ii < MAXFREQBAND; ii++) {
			beamWidthBand[ii] = 0x00;
			gainBand[ii] = 0x00;
		}
		for (int ii = 0; ii < 17; ii++) {
			antennaSerialNumber[ii] = 0x00;
		}
		for (int ii = 0; ii < 15; ii++) {
			antennaModelNumber[ii] = 0x00;
		}
		maxTilt = 0;
		minTilt = 0;
		currentTilt = 0;
	}
	
/**
 * Checks references on byte array ConfigData
 * @return true if ConfigData has only zero values on its bytes, false if there is at least one non zero value
 */	
	 public boolean isConfigDataClear () {
		// Null and zero-length arrays count as clear, since setConfigData accepts any array,
		// including null.
		if (configData == null) {
			return true;
		}
		if (configData.length == 0) {
			return true;
		}
		for (int ii=0; ii < configData.length; ii++) {
			if (configData[ii] != 0) {
				return false;
			}
		}
		return true;
	}

/**
 * Sets configuration data of attached RS485 device
 * @param configData array of configuration bytes
 */	
	public void setConfigData(byte[] configData) {
		// The array passed in is stored as given, not copied, and its length is not checked. It
		// may differ from the 70 bytes allocated by the constructors.
		this.configData = configData;
	}

/**
 * Retrieves configuration data stored in RS485 device
 * @return configData value
 */	
	public byte[] getConfigData() {
		return configData;
	}

/**
 * Sets frequency bands of attached RET unit
 * @param freqBands frequency bands as short word (2 octets)
 */	
	public void setFrequencyBands(short freqBands) {
		this.freqBands = freqBands;
	}
/**
 * Sets beam width for each available frequency band of attached RET unit
 * Not all positions of the array need to be filled if not all frequency bands apply
 * @param beamWidthBand value of beam width vector
 */	
	public void setBeamWidthBand(byte[] beamWidthBand) {
		// This setter and the array setters below store the caller's array reference. Later
		// changes by the caller show up in this object.
		this.beamWidthBand = beamWidthBand;
	}
/**
 * Sets gain for each available frequency band of attached RET unit
 * Not all positions of the array need to be filled if not all frequency bands apply
 * @param gainBand value of gain vector
 */	
	public void setGainBand(byte[] gainBand) {
		this.gainBand = gainBand;
	}
/**
 * Sets stored antenna serial number
 * Not all positions of the array need to be filled information payload is variable length
 * @param antennaSerialNumber as read from memory
 */	
	public void setAntennaSerialNumber(byte[] antennaSerialNumber) {
		this.antennaSerialNumber = antennaSerialNumber;
	}
/**
 * Sets stored antenna model number
 * Not all positions of the array need to be filled information payload is variable length
 * @param antennaModelNumber as read from memory
 */	
	public void setAntennaModelNumber(byte[] antennaModelNumber) {
		this.antennaModelNumber = antennaModelNumber;
	}
/**
 * Sets maximum tilt value supported by attached RET unit
 * @param maxTilt value in centidegrees
 */	
	public void setMaxTilt(short maxTilt) {
		this.maxTilt = maxTilt;
	}
/**
 * Sets minimum tilt value supported by attached RET unit
 * @param minTilt value in centidegrees
 */	
	public void setMinTilt(short minTilt) {
		this.minTilt = minTilt;
	}
/**
 * Sets current tilt value configured on attached RET unit
 * @param currentTilt value in centidegrees
 */	
	public void setCurrentTilt(short currentTilt) {
		this.currentTilt = currentTilt;
	}

/**
 * Returns frequency bands of attached RET unit
 * @return freqBands value
 */	
	public short getFrequencyBands() {
		return freqBands;
	}
/**
 * Returns stored beam width in antenna attached to RET unit
 * @return beamWidthBand vector
 */	
	public byte[] getBeamWidthBand() {
		return beamWidthBand;
	}
/**
 * Returns stored gain in antenna attached to RET unit
 * @return gainBand vector
 */	
	public byte[] getGainBand() {
		return gainBand;
	}
/**
 * Returns stored antenna model number
 * @return antenna model as read from memory
 */	
	public byte[] getAntennaModelNumber() {
		return antennaModelNumber;
	}
/**
 * Returns stored antenna serial number
 * @return antenna serial as read from memory
 */	
	public byte[] getAntennaSerialNumber() {
		return antennaSerialNumber;
	}
/**
 * Returns maximum possible tilt of RET unit
 * @return maxTilt value in centidegrees
 */	
	public short getMaxTilt() {
		return maxTilt;
	}
/**
 * Returns minimum possible tilt of RET unit
 * @return minTilt value in centidegrees
 */	
	public short getMinTilt() {
		return minTilt;
	}
/**
 * Returns current set tilt value of RET unit
 * @return currentTilt value in centidegrees
 */	
	public short getCurrentTilt() {
		return currentTilt;
	}

/**
 * Builds up string with all RET attributes
 * Overrides parent's class toStringAllAttributes method and adds its own attributes
 * @return String with all attributes of RET object
 */
	public String toStringAllAttributes() {
		String indiAttr = super.toStringAllAttributes() + "\n";
		// The mask prints the short as unsigned. A stored value of -1 prints as 65535.
		indiAttr = indiAttr + Integer.toString((freqBands & 0xFFFF)) + "\n";
		indiAttr = indiAttr + AISGCommResp.displayByteArrayTxtArea(beamWidthBand) + "\n";
		indiAttr = indiAttr + AISGCommResp.displayByteArrayTxtArea(gainBand) + "\n";
		indiAttr = indiAttr + AISGCommResp.displayByteArrayTxtArea(antennaModelNumber) + "\n";
		indiAttr = indiAttr + AISGCommResp.displayByteArrayTxtArea(antennaSerialNumber) + "\n";
		indiAttr = indiAttr + AISGCommResp.displayByteArrayTxtArea(configData) + "\n";
		// Tilts print the same way: a tilt of -50 centidegrees prints as 65486.
		indiAttr = indiAttr + Integer.toString((maxTilt & 0xFFFF)) + "\n";
		indiAttr = indiAttr + Integer.toString((minTilt & 0xFFFF)) + "\n";
		indiAttr = indiAttr + Integer.toString((currentTilt & 0xFFFF));
		return indiAttr;
	}

/**
 * Converts RET units attributes to a String array
 * Overrides parent's class method and adds its own values to String array
 * @return String array representation of object
 */
	public String[] toStringArray() {
		String[] convertedFromRet = super.toStringArray();
		// Slot 3 of the parent's array is replaced with the model number. trim removes the zero
		// padding of the 15-byte buffer, because NUL is below space. The parent array must have at
		// least four entries.
		convertedFromRet[3] = new String(antennaModelNumber).trim();
		return convertedFromRet;
	}

}
