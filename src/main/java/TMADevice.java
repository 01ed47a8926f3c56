/**   Class that represents a Tower Mounted Amplifier Device in the Interface <br><br>
 *
 */

public class TMADevice extends Device{
	
	/**
	 * Type codes for the TMA; TYPEUNDEFINED stays until a device type report sets another value.
	 */
	public static final byte TYPEBYPASS = 1;
	public static final byte TYPEVSWR =	2;
	public static final byte TYPEUNDEFINED = 0x00;
	
	/**
	 * Length of both the receive and transmit band arrays created by the constructors.
	 */
	public static final int MAXBANDBYTES = 4;
	
	// Values for the TMA Mode
	public static final byte NORMALMODE = 0x00;
	/**
	 * Values for tmaMode; NORMALMODE equals the zero every constructor starts with.
	 */
	public static final byte BYPASSMODE = 0x01;
	
	private byte[] tmaModelNumber;			// Definition for the 'Footer TMA Serial Number: Model Number' part of the report
	private byte[] tmaSerialNumber;			// Definition for the 'Footer TMA Serial Number' part of the report after issuing a 'Report Serial Number'
	private byte tmaType =	TYPEUNDEFINED;		// Definition for the 'Footer TMA Type' part of the report after issuing a 'Report Device Type of TMA'
	private byte[] tmaReceiveFreq;			// Definition for the 'Footer TMA Receive Frequency' part of the report after issuing a 'Report RX & TX Frequency of TMA'
	private byte[] tmaTransmitFreq;			// Definition for the 'Footer TMA Transmit Frequency' part of the report after issuing a 'Report RX & TX Frequency of TMA'
	private byte maxGain;					// Definition for the 'Footer TMA Maximum Gain' part of the report after issuing a 'Report Maximum, Minimum, Default Gain & Gain Resolution'
	private byte minGain;					// Definition for the 'Footer TMA Minimum Gain' part of the report after issuing a 'Report Maximum, Minimum, Default Gain & Gain Resolution'
	private byte gainResolution;			// Definition for the 'Footer TMA Gain Resolution' part of the report after issuing a 'Report Maximum, Minimum, Default Gain & Gain Resolution'
	private byte currentGain;				// Definition for the 'Footer TMA Current Gain' part of the report after issuing a 'Report Current Gain'
	private byte tmaMode;					// Definition for the 'Footer TMA Mode' part of the report after issuing a 'Report TMA Operating Mode'
	
	
	
	/**   Method that constructs a Default Instance of a TMA Device  <br><br>
	 *
	 *
	 */
	public TMADevice(){
		super();
		// The model number gets 15 bytes and the serial number 17. Every TMA field starts at zero,
		// so before any report toStringArray gives an empty model string and toStringAllAttributes
		// prints zeros.
		tmaModelNumber=new byte[15]; tmaSerialNumber=new byte[17]; tmaType=TYPEUNDEFINED;
		tmaReceiveFreq=new byte[MAXBANDBYTES]; tmaTransmitFreq=new byte[MAXBANDBYTES];
		maxGain=0x00; minGain=0x00; gainResolution=0x00; currentGain=0x00; tmaMode=0x00;
		// The loop bounds must match the array sizes above; changing a size here without its loop
		// would leave part of an array unset or index past its end.
		for (int i=0;i<MAXBANDBYTES;i++){tmaReceiveFreq[i]=0x00; tmaTransmitFreq[i]=0x00;}
				for(int i=0;i<17;i++){tmaSerialNumber[i]=0x00;}
				for(int i=0;i<15;i++){tmaModelNumber[i]=0x00;}
			}
			
			
			/**   Method that constructs a TMA Device from a Basic Device type  <br><br>
			 *
			 * @param baseDevice  Specifies the Basic Device type for copying its attributes
			 */
			public TMADevice(Device baseDevice){
				// Each base attribute is copied through its setter, so an attribute added to
				// Device is not carried over unless a line is added here.
				super();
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
				// The reset flag is copied through updateResetReceived, not a plain setter.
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
				// TMA-specific fields always reset to defaults, even when baseDevice is itself a
				// TMADevice, so reported TMA data is not kept across this conversion.
				tmaModelNumber=new byte[15]; tmaSerialNumber=new byte[17]; tmaType=TYPEUNDEFINED;
				tmaReceiveFreq=new byte[MAXBANDBYTES]; tmaTransmitFreq=new byte[MAXBANDBYTES];
				maxGain=0x00; minGain=0x00; gainResolution=0x00; currentGain=0x00; tmaMode=0x00;
						for (int i=0;i<MAXBANDBYTES;i++){tmaReceiveFreq[i]=0x00; tmaTransmitFreq[i]=0x00;}
								for(int i=0;i<17;i++){tmaSerialNumber[i]=0x00;}
								for(int i=0;i<15;i++){tmaModelNumber[i]=0x00;}
								}
								
		
		
		/**    Method that sets the TMA Model Number <br><br>
		 *
		 * @param tmaModelNumber  Specifies the TMA Model Number
		 */
		public void setTmaModelNumber(byte[] tmaModelNumber){this.tmaModelNumber = tmaModelNumber;}
		
		
		/**    Method that returns the TMA Model Number  <br><br>
		 *
		 * @return tmaModelNumber
		 */
		public byte[] getTmaModelNumber(){return tmaModelNumber;}
		
		
		/**    Method that sets the TMA Serial Number for the Device <br><br>
		 *
		 * @param tmaSerialNumber  Specifies the TMA Serial Number
		 */
		public void setTmaSerialNumber(byte[] tmaSerialNumber){this.tmaSerialNumber = tmaSerialNumber;}
		
		
		/**    Method that returns the TMA Serial Number for the Device <br><br>
		 *
		 * @return tmaSerialNumber
		 */
		public byte[] getTmaSerialNumber(){return tmaSerialNumber;}
		
		
		/**   Method that sets the technology type of the TMA Device <br><br>
		 *
		 * @param tmaType  Specifies TMA Type i.e. Amplifier or Bypass
		 */
		public void setTmaType(byte tmaType){this.tmaType =  tmaType;}
		
		
		/**    Method that returns the technology type of the TMA Device <br><br>
		 *
		 * @return tmaType
		 */
		public byte getTmaType(){return tmaType;}
		
		
		/**  Method that sets the set of bands the TMA Device supports meant for Receiving Frequencies <br><br>
		 *
		 * @param tmaRxFreq  Specifies the Receive Bands supported by the TMA device
		 */
		public void setTmaReceiveFreq(byte[] tmaRxFreq){this.tmaReceiveFreq = tmaRxFreq;}
		
		
		/**   Method that returns the set of bands the TMA device supports for receiving <br><br>
		 *
		 * @return tmaReceiveFreq
		 */
		public byte[] getTmaReceiveFreq(){return tmaReceiveFreq;}
		
		
		/**   Method that sets the set of bands the TMA Device supports meant for Transmitting Frequencies <br><br>
		 *
		 * @param tmaTxFreq  Specifies the Transmitting Bands supported by the TMA device
		 */
		public void setTmaTransmitFreq(byte[] tmaTxFreq){this.tmaTransmitFreq = tmaTxFreq;}
		
		
		/**    Method that returns the set of bands the TMA Device supports for transmitting  <br><br>
		 *
		 * @return tmaTransmitFreq
		 */
		public byte[] getTmaTransmitFreq(){return tmaTransmitFreq;}
		
		
		/**   Method that sets the Maximum Gain achieved by the TMA <br><br>
		 *
		 * @param maxGain  Specifies the Maximum Gain achieved by the TMA
		 */
		public void setMaxGain(byte maxGain){this.maxGain = maxGain;}
		
		
		/**   Method that sets the Minimum Gain by the TMA <br><br>
		 *
		 * @param minGain  Specifies the Minimum Gain achieved by the TMA
		 */
		public void setMinGain(byte minGain){this.minGain = minGain;}
		
		
		/**   Method that sets the Current Gain for the TMA <br><br>
		 *
		 * @param currentGain  Specifies the Current Gain in the TMA antenna
		 */
		public void setCurrentGain(byte currentGain){this.currentGain =  currentGain;}
		
		
		/**   Method that returns the Maximum Gain achieved by the TMA  <br><br>
		 *
		 * @return maxGain
		 */
		public byte getMaxGain(){return maxGain;}
		
		
		/**   Method that returns the Minimum Gain achieved by the TMA  <br><br>
		 *
		 * @return minGain
		 */
		public byte getMinGain(){return minGain;}
		
		
		/**  Method that returns the Current Gain of the TMA <br><br>
		 *
		 * @return currentGain
		 */
		public byte getCurrentGain(){return currentGain;}
		
		
		/**  Method that sets the achieved Gain Resolution of the TMA <br><br>
		 *
		 * @param gainRes  Specifies the TMA Gain Resolution
		 */
		public void setGainResolution(byte gainRes){this.gainResolution = gainRes;}
		
		
		/**   Method that returns the Gain Resolution of the TMA Device <br><br>
		 *
		 * @return gainResolution
		 */
		public byte getGainResolution(){return gainResolution;}
		
		
		/**   Method that sets the Operational Mode of the TMA Device <br><br>
		 *
		 * @param tmaMode  Specifies the TMA Mode
		 */
		public void setTmaMode(byte tmaMode){this.tmaMode = tmaMode;}
		
		
		/**   Method that returns the Operational Mode of the TMA Device <br><br>
		 *
		 * @return tmaMode
		 */
		public byte getTmaMode(){return tmaMode;}
		
		
		/**    Method that returns a String showing all attributes of the TMA Device <br>
		 *
		 * @return str
		 */
		public String toStringAllAttributes(){
			// The layout is fixed: base attributes, then one line per TMA field in this order,
			// with no trailing newline after the mode.
			String str = super.toStringAllAttributes()+"\n";
			str = str + AISGCommResp.displayByteArrayTxtArea(tmaModelNumber)+"\n";
			str = str + AISGCommResp.displayByteArrayTxtArea(tmaSerialNumber)+"\n";
			// Masking with 0xff prints each byte as 0 to 255; a stored byte of -56 prints as 200.
			str = str + Integer.toString(tmaType & 0xff)+"\n";
			str = str + AISGCommResp.displayByteArrayTxtArea(tmaReceiveFreq)+"\n";
			str = str + AISGCommResp.displayByteArrayTxtArea(tmaTransmitFreq)+"\n";
			str = str + Integer.toString(maxGain & 0xff)+"\n";
			str = str + Integer.toString(minGain & 0xff)+"\n";
			str = str + Integer.toString(gainResolution & 0xff)+"\n";
			str = str + Integer.toString(currentGain & 0xff)+"\n";
			str = str + Integer.toString(tmaMode & 0xff);
			return str;
		}
		
		
		/** Method that returns the TMA information in different fields as Strings <br><br>
		 *
		 * @return stringTMA  Information of the TMA attributes in different fields
		 */
		public String[] toStringArray(){
			String[] stringTMA = super.toStringArray();
			// Overwrites entry 3 of the base array, so the base array must have at least four
			// entries. trim drops the zero padding, so "ABC" followed by 12 zero bytes becomes
			// "ABC".
			stringTMA[3]= new String(tmaModelNumber).trim();
			return stringTMA;
		}
		
		
}
