import java.awt.Color;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

/**
 * 
 * The object that carries out the bus scan procedure, by sending commands on the serial port and listening
 * to the relevant responses. It is only activated by the Bus Scan Wizard. It also carries a live update
 * of the currently communicated vendor device to the Wizard dialog.
 *
 */
public class BusScanProcess extends Thread {

	/**
	 * The bogus frame received when the frame reception has been reset or has failed.
	 */
	public final static byte[] INVALIDACTIVITY=new byte[] {(byte) 0xCA,(byte) 0xFE};
	/**
	 * The SWITCHOFF byte. Similar to a boolean "false".
	 */
	private final static byte SWITCHOFF=0;
	/**
	 * The mask bytes used during the search for each vendor.
	 */
	private final static byte[] VENDORMASK={(byte)0xFF,(byte)0xFF};
	/**
	 * The normal inter frame delay time. A shortcut to AISGGUI InterframeDelay.
	 */
	public final static long WAITFORRESPONSE=AISGGUI.InterframeDelay;
	/**
	 * The constant that specifies when the vendor name display color will alternate
	 */
	public final static int CHANGECOLOUR=2;
	/**
	 * The color that alternates with AISGGUI.RED
	 */
	private final static Color YELLOW=new Color(255,255,0);
	/**
	 * The "invisible" vendor name display color
	 */
	private final static Color BGND=new Color(204,204,204);
	/**
	 * The flag that determines whether a call for another level of device discovery has been received or not
	 */
	private static volatile boolean scanThroughBranch=false;
	/**
	 * The serial communication parameters the bus scan will use. The baud rate is set to 9600 for the scan.
	 */
	private SerialParameters parameters;
	/**
	 * The vector where any device object found after the search will be inserted
	 */
	private static Vector deviceVector;
	/**
	 * The serial communication connection the bus scan will use
	 */
	private BusScanSerialConnection connection;
	/**
	 * The frame history component where all sent frames are written to
	 */
	private FrameHistory cmdHistory;
	/**
	 * The frame history component where all received frames are written to
	 */
	private static FrameHistory rspHistory;
	/**
	 * The list model of the device list
	 */
	private static DefaultListModel devListModel;
	/**
	 * The device list object
	 */
	private static JList devList;
	/**
	 * The label that displays current search status
	 */
	private JLabel progressLabel;
	/**
	 * The bar that indicates current search status
	 */
	private JProgressBar progressBar;
	/**
	 * The search status bar subtitle
	 */
	private JLabel subTitle;
	/**
	 * The number of devices found display label
	 */
	private JLabel howMany;
	/**
	 * The cancel, hide, or stop depending on status button label instance
	 */
	private JButton cancelButton;
	/**
	 * The skip vendor button instance
	 */
	private JButton skipButton;
	/**
	 * The go back one vendor instance
	 */
	private JButton backButton;
	/**
	 * The vendor name label instance
	 */
	private JLabel vdrSelection;
	/**
	 * The alternating current vendor display instance
	 */
	private JLabel waitNotice;
	/**
	 * The system time when the search starts
	 */
	private long startTime=0;
	/**
	 * The system time when the search ends
	 */
	private long endTime=0;
	/**
	 * The total number of devices found after each search
	 */
	private static int devFound=0;
	/**
	 * The number of frames sent to the currently serial-communicated vendor device
	 */
	private int sentFrames=0;
	/**
	 * The last baud rate used before the network scan starts
	 */
	private int oldBaudRate;
	/**
	 * The flag that indicates if the user has pressed the skip button or not
	 */
	private static volatile boolean skipFlag=false;
	/**
	 * The flag that indicates if the user has pressed the back one vendor button or not
	 */
	private static volatile boolean backFlag=false;
	
	/**
	 * Constructs the <code>BusScanProcess</code>, sets all passed parameters to instance variables
	 * and activates the start method.
	 * 
	 * @param parameters The serial communication parameters the bus scan will use. The baud rate is set
	 *                   to 9600 for the scan.
	 * @param deviceVector The vector where any device object found after the search will be inserted
	 * @param devListModel The list model of the device list
	 * @param devList The device list object
	 * @param progressLabel The label that displays current search status
	 * @param progressBar The bar that indicates current search status
	 * @param cmdHistory The frame history component where all sent frames are written to
	 * @param rspHistory The frame history component where all received frames are written to
	 * @param cancelButton The cancel, hide, or stop depending on status button label instance
	 * @param skipButton The skip vendor button instance
	 * @param backButton The go back one vendor instance
	 * @param vdrSelection The vendor name label instance
	 * @param subTitle The search status bar subtitle
	 * @param howMany The number of devices found display label
	 * @param waitNotice The alternating current vendor display instance
	 */
	public BusScanProcess(
			SerialParameters parameters, 
			Vector deviceVector, 
			DefaultListModel devListModel, 
			JList devList, 
			JLabel progressLabel, 
			JProgressBar progressBar, 
			FrameHistory cmdHistory,
			FrameHistory rspHistory,
			JButton cancelButton,
			JButton skipButton,
			JButton backButton,
			JLabel vdrSelection,
			JLabel subTitle, 
			JLabel howMany,
			JLabel waitNotice){
		
		this.parameters=parameters;
		// deviceVector, devListModel, devList and rspHistory are static, so these assignments make
		// them reachable from the static frame handler, and each new instance replaces them for
		// all instances.
		this.deviceVector=deviceVector;
		this.devListModel=devListModel;
		this.devList=devList;
		this.progressLabel=progressLabel;
		this.progressBar=progressBar;
		this.cmdHistory=cmdHistory;
		this.rspHistory=rspHistory;
		this.subTitle=subTitle;
		this.howMany=howMany;
		this.waitNotice=waitNotice;
		
		this.cancelButton=cancelButton;
		this.skipButton=skipButton;
		this.backButton=backButton;
		this.vdrSelection=vdrSelection;
		
		progressBar.setStringPainted(true);
		
		oldBaudRate=this.parameters.getBaudRate();
		// This changes the caller's parameters object itself; the old rate is restored when the
		// scan ends.
		this.parameters.setBaudRate(9600);
		
		this.start();
		
		
		
	}
	
	/**
	 * Runs the bus scan procedure. 
	 *
	 */
	public synchronized void run(){
		
		devFound=0;
		sentFrames=0;
		
		waitNotice.setForeground(AISGGUI.RED);
		
		subTitle.setText("Searching for devices from "+Device.VDRCODE.length+" known vendors");
		progressLabel.setText("");
		howMany.setText("");
		progressBar.setValue(0);
		
		skipButton.setVisible(true);
		backButton.setVisible(true);
		vdrSelection.setVisible(true);
		
		
		cancelButton.setText("Stop");
		
		connection = new BusScanSerialConnection(parameters);
		
		
		//Try to open the connection
		try {
			connection.openConnection();
		} catch (SerialConnectionException ex) {
			System.out.println("Error on Serial Communications! BusScanSerialConnection couldn't be opened");
			ex.printStackTrace();
			subTitle.setText("Serial port "+parameters.getPortName()+" could not be opened");
			waitNotice.setForeground(BGND);
			skipButton.setVisible(false);
			backButton.setVisible(false);
			vdrSelection.setVisible(false);
			cancelButton.setText("Close");
			parameters.setBaudRate(oldBaudRate);
			return;
		}
		
		
		startTime=System.currentTimeMillis();

		/*
		 * For each vendor...
		 * 
		 */
		
		for (int i=0;i<Device.VDRCODE.length;i++){
			
			// The flags are static and set from the dialog buttons, so they are cleared before
			// each vendor to make a press act on the current vendor only.
			skipFlag=false;
			backFlag=false;
			
			byte[] vendorCodeArray=new byte[2];
			
			for (int k=0;k<2;k++){
				// Each vendor code must have at least two characters; the cast keeps only the low
				// eight bits of each character.
				vendorCodeArray[k]=(byte)Device.VDRCODE[i].charAt(k);
			}
			
			progressLabel.setText(Device.VDRNAME[i]);
			howMany.setText("No device from this vendor has been detected");
			
			//Scan the bus for devices with the two byte vendor code
			switch (vendorActivitySearch(vendorCodeArray)){
			// vendorActivitySearch returns only 1 or 2; 1 also covers a skip or back press.
			case 1:
				if (backFlag){
					if (i>0){
						// The loop's i++ follows, so subtracting 2 lands on the previous vendor;
						// at the first vendor, -1 makes the next pass repeat vendor 0. The message
						// uses i+1, the vendor scanned next.
						i-=2;
					}else {
						i=-1;
					}
					cmdHistory.updateFrameHistoryMsg("Scanning bus for devices from "+Device.VDRNAME[i+1]);	
				} else {
					cmdHistory.updateFrameHistoryMsg("Finished scanning bus for devices from "+Device.VDRNAME[i]);	
				}
				break;
			case 2:
				// Result 2 means the port is closed or missing, for example after cancelProcedure;
				// the scan ends here without the summary and port close below.
				parameters.setBaudRate(oldBaudRate);
				return;
			}
			
			// Set to the end of vendor i regardless of the finer steps made inside the vendor
			// search. With 20 vendors, finishing i=4 gives 25.
			progressBar.setValue((int)((i+1)*(100/(double)Device.VDRCODE.length)));
			
		}//End for each vendor
		
		endTime=System.currentTimeMillis();
		
		
		subTitle.setText("Network scan finished!");
		progressLabel.setText("Search duration: "+this.getSearchDuration()+"\"");
		howMany.setText("Result: "+devPlural());
		
		waitNotice.setForeground(BGND);
		
		
		skipButton.setVisible(false);
		backButton.setVisible(false);
		vdrSelection.setVisible(false);
		
		cancelButton.setText("Close");
		
		
		connection.closeConnection();
		
		parameters.setBaudRate(oldBaudRate);
		
		
		
	}

	/**
	 * User has pressed the skip button
	 *
	 */
	public static void skipCurrentVendor(){
		skipFlag=true;
		scanThroughBranch=false;
	}
	/**
	 * User has pressed the back one vendor button.
	 *
	 */
	public static void goBackVendor(){
		backFlag=true;
		scanThroughBranch=false;
	}
	/**
	 * 
	 * @return String representing the total time it took for the bus scan to run, in seconds
	 */
	public String getSearchDuration(){
		// Gives "NA" until a scan has run to the end, for example when it was stopped early.
		if (startTime==0||endTime==0){
			return "NA";
		} else {
			// Example: 12345 ms gives "12.345".
			return Double.toString((endTime-startTime)/1000.0);
		}
	}
	
	/**
	 * 
	 * @return int representing number of new devices found in bus after scan
	 */
	public int getNumberFound(){
		return devFound;
	}
	
	/**
	 * 
	 * @return String representing in words the plural of devFound
	 */
	private String devPlural(){
		String result="";
		
		switch (devFound){
		case 0:
			result="no devices found.";
			break;
		case 1:
			result="1 device found.";
			break;
		default:
			result=devFound+" devices found.";
		}
		
		return result;
	}
	
	/**
	 * Stops the bus scan procedure, if user has pressed the stop and not the cancel button.
	 *
	 */
	public void cancelProcedure(){
		// Closing the port makes the running scan stop, because its next send sees the connection
		// closed and returns 2.
		if (connection != null){
			if (connection.isOpen()){
				
				connection.closeConnection();

				waitNotice.setForeground(BGND);
				
				JOptionPane.showMessageDialog(null, "Process stopped, "+devPlural(), "Scan stopped", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
	
	
	/**
	 * Runs the deep-scan (m=2...17) bus scan procedure for each detected vendor branch.
	 * 
	 * @param vendorCode The two byte vendor code to search for
	 * @return int This should be either 1 (finished) or 2 (connection error). A skip vendor or go back
	 * vendor command from the user should always result in "finished" code.
	 */
private int vendorActivitySearch(byte[] vendorCode){
		
		int result=1;
		
		int currentProgress=progressBar.getValue();
		
		
		/*
		 * For each serial number...
		 * 
		 */
		serialLoop: for (int i=1;i<18;i++){//begin for each serial
			
			//if the skipFlag is up, just get to the end
			if (skipFlag||backFlag){
				break serialLoop;
			}
			
			// i runs from 1 to 17, so the probe ID is the 2 vendor bytes plus i zero bytes, 3 to
			// 19 bytes long. The mask covers only the vendor bytes, so the serial part of the
			// probe is left open.
			int idLength=2+i;
			
			byte[] deviceUniqueIDArray=new byte[idLength];
			
			byte[] deviceUniqueIDMask=new byte[idLength];
			
			System.arraycopy(vendorCode, 0, deviceUniqueIDArray, 0, 2);
			System.arraycopy(VENDORMASK, 0, deviceUniqueIDMask, 0, 2);
			
			
			for (int p=0;p<i;p++){
				deviceUniqueIDArray[2+p]=SWITCHOFF;
				deviceUniqueIDMask[2+p]=SWITCHOFF;
				
			}
			
			byte [] frame=AISGCommResp.deviceScanComm(deviceUniqueIDArray,deviceUniqueIDMask);
			
			
			if (connection != null){
				if (connection.isOpen()){

					connection.sendFrame(frame);
					
					sentFrames++;
					// The notice colour flips after every third frame sent; the counter is shared
					// by both search levels.
					if (sentFrames>CHANGECOLOUR){
						sentFrames=0;
						
						if (waitNotice.getForeground()==AISGGUI.RED){
							waitNotice.setForeground(YELLOW);
						} else {
							waitNotice.setForeground(AISGGUI.RED);
						}
					}
					
				} else {
					result=2;
					break serialLoop;
				}
			} else {
				result=2;
				break serialLoop;
			}
			
			//Listen for response (see method drivenByPortInput)
			try{
				// Activity during this wait reaches drivenByPortInput on the serial event thread,
				// which sets scanThroughBranch.
				sleep(WAITFORRESPONSE);
			} catch(InterruptedException ex){
				System.out.println("Occured in sleep thread on vendoractivitysearch");
				ex.printStackTrace();
			}
			
			// Any activity, even a collision or a frame with a failing check sequence, triggers a
			// deeper search of this branch.
			if (this.scanThroughBranch){
				scanThroughBranch=false;
				
				howMany.setText("Activity detected! Deep scanning vendor branch");
				
				cmdHistory.updateFrameHistory(frame);					
				
			
				// Only result 2 stops the vendor; 1 and 3 continue with the next ID length.
				switch (this.serialNumberActivitySearch(deviceUniqueIDArray, deviceUniqueIDMask)){
				case 2:
					result=2;
					break serialLoop;
				}
				
			}
		
			// Adds up to one vendor's share over the 17 lengths; with 20 vendors and i=17,
			// 17*100/(17*20) adds 5.
			progressBar.setValue((int)(currentProgress+(i*100)/(double)(17*Device.VDRCODE.length)));
			
			
		}//End for each serial number

		
		return result;
	}


	/**
	 * This method carries out the search for each vendor branch.
	 * 
	 * @param deviceUniqueIDArray The unique ID starting with the vendor code, up to x in MSB0.
	 * @param deviceUniqueIDMask The mask byte array. All bits up to x are "1". All other bits
	 *  are zero.
	 * @return int The integer code corresponding to the search results. 1 is normal exit, 2 means something
	 * went wrong with the serial communication, 3 means the mask already covers the whole unique ID.
	 * Skip vendor or Back one vendor commands will result in "normal" exit.
	 */
private int serialNumberActivitySearch(byte[] deviceUniqueIDArray, byte[] deviceUniqueIDMask){
		
		// Working copies, so this level's bit changes and the recursive calls never alter the
		// caller's arrays.
		byte[] startWithThis=new byte[deviceUniqueIDArray.length];
		byte[] maskWithThis=new byte[deviceUniqueIDMask.length];
		
		System.arraycopy(deviceUniqueIDArray, 0, startWithThis, 0, deviceUniqueIDArray.length);
		System.arraycopy(deviceUniqueIDMask, 0, maskWithThis, 0, deviceUniqueIDMask.length);
		
		int result=1;
		
		int mask=0;
		
		int maskPos=2;
		
		//Find the first mask byte that is not all "1" and how many of its leading bits are set
		while (maskPos<deviceUniqueIDMask.length){
			
			// Searching starts after the two vendor bytes. Each mask byte is expected to be
			// leading ones; for 0xE0 the checks below give mask 0xE0, three known bits.
			if ((deviceUniqueIDMask[maskPos] & 0xFF) == 0xFF){
				maskPos++;
				continue;
			}
			
			if ((deviceUniqueIDMask[maskPos] & 0xFE) == 0xFE){
				mask=0xFE;
			} else if ((deviceUniqueIDMask[maskPos] & 0xFC) == 0xFC){
				mask=0xFC;
			} else if ((deviceUniqueIDMask[maskPos] & 0xF8) == 0xF8){
				mask=0xF8;
			} else if ((deviceUniqueIDMask[maskPos] & 0xF0) == 0xF0){
				mask=0xF0;
			} else if ((deviceUniqueIDMask[maskPos] & 0xE0) == 0xE0){
				mask=0xE0;
			} else if ((deviceUniqueIDMask[maskPos] & 0xC0) == 0xC0){
				mask=0xC0;
			} else if ((deviceUniqueIDMask[maskPos] & 0x80) == 0x80){
				mask=0x80;
			} else {
				mask=0x00;
			}
			break;
		}
		
		/*
		 * Illustration for the 4-byte case
		 * 
		 * V is the VendorCode 01001101_01001000
		 * The tree shows the Z values in binary form and not hexadecimal bytes.
		 * 
		 * V01001101_01001000_x0000000_00000000 * this is the zero level *
		 *                    0                 x
		 *            --------------------------------------                                    
		 *  V_00000000_00000000_x-----_--------  V_11111111_11111111_y-----_--------
		 *                 0                 x                     1                 y
		 *                -------                                 -------
		 *    V_00000000_x0000000_z-------_------  V_11111111_y1111111_w-------_------
		 *                     0              x                      1             y  
		 *      V_00000000_00000000_x-------_------------ V_11111111_11111111_y-------_------------ 
		 *        
		 *        
		 *     .
		 *     .
		 *     .
		 *     
		 *     V_01001101_00000000_x-------_------------ V_01001101_11111111_y-------_------------
		 *                   0                       x                     1              y
		 *                   ---                                           ---
		 *      V_01001101_01000000_x-------_------------ V_01001101_01111111_y-------_------------
		 *                0              x                    1           y
		 *                ---                                 ---
		 *       V_01001101_01001000_x-------_------------ V_01001101_01001111_y-------_------------
		 *                      0             x                       1          y
		 *          
		 * NOTATION EXPLANATION
		 * 
		 * SWITCH the appropriate bits within the unique ID array (VXXXXXXXXY)
		 * The bit to be changed is "x"
		 * The value of x never changes
		 * The value of y alternates from 1 to 0 and back. In this case it will be x-1=7
		 * The value of z alternates from 0 to 1 and back. In this case will be x-1=7
		 * In all the 1's or 0's (below) variables X any byte value can appear...
		 * so use the mask
		 * 
		 * 
		 */
		
		if (maskPos==deviceUniqueIDMask.length){
			//The mask covers the whole unique ID, there is nothing left to search
			return 3;
		}
		
		//Extend the mask by one more bit on the current byte
		switch (mask){
		// Adds one bit below the known ones, e.g. 0xE0 becomes 0xF0; 0xFE becomes 0xFF, so the
		// next level moves on to the following byte.
		case 128: maskWithThis[maskPos]=(byte)0xC0;
		break;
		case 192: maskWithThis[maskPos]=(byte)0xE0;
		break;
		case 224: maskWithThis[maskPos]=(byte)0xF0;
		break;
		case 240: maskWithThis[maskPos]=(byte)0xF8;
		break;
		case 248: maskWithThis[maskPos]=(byte)0xFC;
		break;
		case 252: maskWithThis[maskPos]=(byte)0xFE;
		break;
		case 254: maskWithThis[maskPos]=(byte)0xFF;
		break;
		case 0: maskWithThis[maskPos]=(byte)0x80;
		break;
		}
		
		
		/*
		 * For each of the two possible combinations for y when all other available bits in this
		 * tree level are 0...
		 * 
		 */
		bitLoop: for(int y=0;y<2;y++){

			// Skip or back ends this branch, and each recursive level also leaves at its own next
			// check.
			if (skipFlag || backFlag){
				break bitLoop;
			}
			
			//apply the mask to the startWithThis array when appropriate
			startWithThis[maskPos] = (byte)(startWithThis[maskPos] & mask);
			
			//Depending on the currently tested (in the loop) value of y, select the appropriate bit value
			if (y==0){
				// After the clearing above, the probe holds only the known prefix and the tested
				// bit. mask^maskWithThis isolates that new bit, e.g. 0xE0^0xF0 gives 0x10; y=0
				// clears it and y=1 sets it. Sign extension of the byte touches only bits that the
				// byte cast drops.
				startWithThis[maskPos]= (byte)(startWithThis[maskPos]&(mask^maskWithThis[maskPos]^0xFF));
			} else {
				startWithThis[maskPos]=(byte)(startWithThis[maskPos]|(mask^maskWithThis[maskPos]));
			}
			
			//Send the deviceScanComm to the serial port output buffer
			byte[] frame=AISGCommResp.deviceScanComm(startWithThis,maskWithThis);
			
			if (connection != null){
				if (connection.isOpen()){
					connection.sendFrame(frame);
					
					sentFrames++;
					if (sentFrames>CHANGECOLOUR){
						sentFrames=0;
						
						if (waitNotice.getForeground()==AISGGUI.RED){
							waitNotice.setForeground(YELLOW);
						} else {
							waitNotice.setForeground(AISGGUI.RED);
						}
					}
					
				} else {
					result=2;
					break bitLoop;
				}
			}else {
				result=2;
				break bitLoop;
			}
			
			try{
				sleep(WAITFORRESPONSE);
			} catch(InterruptedException ex){
				System.out.println("Occured in sleep thread on serialnumberactivitysearch");
				ex.printStackTrace();
			}
			
			// A response to either value of the bit leads one bit deeper; recursion can go one
			// level per unmasked bit, up to 136 levels for a 19-byte ID.
			if (scanThroughBranch){
				scanThroughBranch=false;
				
				cmdHistory.updateFrameHistory(frame);					
				
				
				// Result 3, a fully masked ID, ends only that branch; only 2 is passed up.
				switch (this.serialNumberActivitySearch(startWithThis, maskWithThis)){
				case 2:
					result=2;
					break bitLoop;
				}
			}
		}
		return result;
	}

	/**
	 * Called by the serial connection on any bus activity. Valid frames are processed, and the scan
	 * is signalled to search one level deeper.
	 * 
	 * @param incomingFrame Either a valid frame received from the serial port or the invalid frame passed
	 * by the <code>BusScanSerialConnection</code>
	 */
	public synchronized static void drivenByPortInput(byte[] incomingFrame){
		
		
		// The invalid marker skips parsing; other frames must also pass the FCS check before they
		// are parsed.
		if (!arrayEquals(incomingFrame, INVALIDACTIVITY)){
			if (FCSProcess.fcsRx(incomingFrame)){
				processValidFrame(incomingFrame);
			}
		}
		
		// Set on every call, so garbled frames and stray bytes also count as an answer to the last
		// probe.
		scanThroughBranch=true;
		
		
	}
	
	/**
	 * Parses a device scan response and inserts or updates the matching device.
	 * 
	 * @param incomingFrame the incomingFrame (without the flags or esc bytes for control characters) to be
	 * processed
	 */
	private static void processValidFrame(byte[] incomingFrame){
		
		// Index 0 is the address byte; index 1 and indexes 2 and 3 must hold the device scan
		// response values before parsing goes on.
		if (incomingFrame[1]==(byte)0x73){
			
			//DevScanCommand RESPONSE
			if (incomingFrame[2]==AISGCommResp.XIDFI
					&&incomingFrame[3]==AISGCommResp.XIDGROUPADDRESS){
				
				rspHistory.updateFrameHistory(incomingFrame);					
				
				//A new device object is constructed for analysis
				Device newDevice=new Device();
				
				int k=4;
				
				int nexttoUniqueID=0;
				int nexttoDeviceAddress=0;
				int nexttoDeviceTypeID=0;
				
				// Index 4 holds the length of the parameter block, which must fit inside the
				// frame.
				if (incomingFrame.length<=k){
					return;
				}
				int paramLength=(incomingFrame[k] & 0xFF);
				k++;
				int nextParamPos=k+paramLength;
				if (nextParamPos>incomingFrame.length){
					return;
				}
				
				//Parse each parameter defined in the data field of XID response
				for (int i=k;i<nextParamPos;){//For each parameter
					
					k=i;
					// Each parameter is an id byte, a length byte and its value; both header bytes
					// must lie inside the frame. Example: id 0x01 with length 8 at index 5 puts
					// the next parameter at 15.
					if (k+1>=incomingFrame.length){
						return;
					}
					
					switch (incomingFrame[k]&0xFF){
					case AISGCommResp.XIDUNIQUEID: nexttoUniqueID=k;
					break;
					case AISGCommResp.XIDADDRESS: nexttoDeviceAddress=k;
					break;
					case AISGCommResp.XIDDEVICETYPE: nexttoDeviceTypeID=k;
						break;
					default: System.out.println("Warning, unknown parameter in XID DevScan Response: "+(incomingFrame[k]&0xFF));
					}
					k++;
					paramLength=(incomingFrame[k] & 0xFF);
					i=k+1+paramLength;
				}
				
				// Parameters start at index 5, so 0 can only mean the parameter was absent;
				// UniqueID and DeviceAddress are both required.
				if (nexttoUniqueID==0){
					return;
				}
				
				if (nexttoDeviceAddress==0){
					return;
				}
				
				// The address parameter's value must equal the frame's own address byte.
				if (nexttoDeviceAddress+2>=incomingFrame.length
						||incomingFrame[0]!=incomingFrame[nexttoDeviceAddress+2]){
					return;
				}

				//Temp variable for examination of data after setting the byte values of the Device object
				byte[] tempIDArray;
				
				//The address byte of the response frame
				newDevice.setAddressVal(incomingFrame[0]);
				
				k=nexttoUniqueID+1;
				
				paramLength=incomingFrame[k] & 0xFF; 
				k++;
				
				//Stays at the array length if the vendor string is unknown
				int vendorCodeIdx=Device.VDRCODE.length;
				
				// The UniqueID value needs at least the two vendor bytes; the rest is the serial
				// number, e.g. length 8 gives a 6-byte serial.
				if (paramLength<2 || k+paramLength>incomingFrame.length){
					return;
				}
				
				tempIDArray=new byte[2];
				System.arraycopy(incomingFrame, k, tempIDArray, 0, 2);
				k+=2;
				
				// Built with the platform default charset.
				String vendorString = new String(tempIDArray);
				
				//Where in the vendor code array does this potential new vendor string exist?
				vendorLoop: for (int i=0;i<Device.VDRCODE.length;i++){
					if (Device.VDRCODE[i].equals(vendorString)){
						vendorCodeIdx=i;
						break vendorLoop;
					}
				}
				
				//set the rest (paramLength-2) bytes to serial number array
				byte[] serialNumber=new byte[paramLength-2];
				
				System.arraycopy(incomingFrame, k, serialNumber, 0, paramLength-2);
				
				//set the vendor code index found to the device
				newDevice.setVendorCodeIdx(vendorCodeIdx);
		 
				//set the serial number array found to the device
				newDevice.setSerialNoVal(serialNumber);
				
				
				// The device type is optional; only the first value byte is taken.
				if (nexttoDeviceTypeID!=0 && nexttoDeviceTypeID+2<incomingFrame.length){
					newDevice.setDevType(incomingFrame[nexttoDeviceTypeID+2]);
				}
				
				newDevice.setFoundInBus(true);
				
				
				/*
				 * Index of an already managed device with the same unique ID, or -1
				 *  
				 */
				int indexfound=Device.sweepManagedDevicesByUniqueID(deviceVector, serialNumber,vendorCodeIdx);
				
				// devFound counts only devices not already in deviceVector.
				if (indexfound==-1){
					
					devFound++;
					
					// A new device whose address is already in use is inserted with address 0x00
					// instead.
					if (Device.sweepManagedDevicesByAddress(deviceVector, newDevice.getAddressVal()) != -1){
						
						rspHistory.updateFrameHistoryMsg("Warning: Received a response from an unknown device with known address. New Device inserted with address 0x00");
						newDevice.setAddressVal((byte)0x00);
						
					} 

					if (newDevice.isRET()){
						
						RETDevice freshDevice=new RETDevice(newDevice);
						
						deviceVector.addElement(freshDevice);
						
						devListModel.addElement(freshDevice.getUniqueIDString());
						
					} else {
						
						TMADevice freshDevice=new TMADevice(newDevice);
						
						deviceVector.addElement(freshDevice);
						
						devListModel.addElement(freshDevice.getUniqueIDString());
						
					}
				
				} else {					
					
					if (!(((Device)deviceVector.elementAt(indexfound)).isFoundInBus())){
						((Device)deviceVector.elementAt(indexfound)).setFoundInBus(true);
					}
					
					// A stored address of 0x00 is kept; any other stored address takes the one
					// from the response.
					if (((Device)deviceVector.elementAt(indexfound)).getAddressVal()!=(byte)0x00){
						((Device)deviceVector.elementAt(indexfound)).setAddressVal(newDevice.getAddressVal());
					}
					/*
					 * The vector has stored as a TMADevice or a RETDevice object
					 * 
					 */
					
					if (((Device)deviceVector.elementAt(indexfound)).isRET()){
						
						// When the device kind differs, the stored object is replaced by one built
						// from this response, not from the stored object.
						if (!(newDevice.isRET())){
							
							TMADevice freshDevice=new TMADevice(newDevice);
							
							deviceVector.setElementAt(freshDevice, indexfound);
						}
						
					} else {
						
						if (newDevice.isRET()){
							
							RETDevice freshDevice=new RETDevice(newDevice);
							
							deviceVector.setElementAt(freshDevice, indexfound);
							
						}
						
					}
					
				}
				
		
				
			}
		}
	}
	
	/**
	 * Compares two byte[] objects, checking if every byte is within the array is equal.
	 * 
	 * @param one The first array to compare
	 * @param two The second array to compare
	 * @return true or false
	 */
	private static boolean arrayEquals(byte[] one, byte[] two){
		
		boolean equal=true;
		
		// Arrays of different length are never equal; two empty arrays are equal.
		if (one.length == two.length){
			for(int i=0;i<one.length;i++){
				if (one[i]!=two[i]){
					equal=false;
					break;
				}
			}
		} else {
			equal=false;
		}
		
		return equal;
	}
	
}
