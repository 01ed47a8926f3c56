import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

/**
 * Class managing serial communications between test application and device
 * Reception is event driven, does not use filters
 * Frame reception is initiated on Frame start flag reception (&#126)
 * Data reception frames have their values stored until frame end flag reception (&#126) 
 * Timers and other frame reception parameters are reset if errors occur
 */
public class SerialConnection implements SerialPortEventListener {

	/** variable holding serial port parameters retrieved from app init */
	private SerialParameters parameters;
	/** Array of bytes temporarily holding serial port reception data */
	private byte[] inpBuff;
	/** Array of bytes holding all values incoming in one frame */
	private static byte[] incomingFrame;
	/** Indexer used on incoming frame array */
	private static int idx;
	/** Maximum frame size in bytes */
	private static int maxFrameSize;
	/** Flag indicating if received bytes at serial port come in the format of a frame */
	private static boolean hasStarted;
	/** Previous byte stored indicating escaped sequence has been received */
	private static boolean ctrlescFound;
	/** Flag indicating the frame being received outgrew the buffer and is dropped at its end flag */
	private static boolean frameOverflow;
	/** Timeout used on frame reception to await for consecutive bytes after frame start flag  */
	private static FrameTimer timeout;
	
	/** Serial output stream to which frames are to be sent */
	private OutputStream os;
	/** Serial input stream from where frames are retrieved */
	private InputStream is;
	/** Data input stream reader to handle serial port bytes */
	private DataInputStream dis;

	/** Port identifier needed to open serial connection */
	private CommPortIdentifier portId;
	/** Serial port variable through which serial connection works */
	private SerialPort sPort;
	/** Flag indicating state application's serial connection is in **/
	private boolean open;
    /** framing erroneous received bytes vector */
	private int[] framingErrBytesRx = null;
	/** just temporary variable to manage echo on serial port */
	private int printer = 0;

	
/**
 * Main constructor accepting paramaters
 * @param parameters serial port parameters read from init file
 */	
	public SerialConnection(SerialParameters parameters) {
		this.parameters = parameters;
		open = false;
		inpBuff = null;
		// Reception state is static and shared by all instances, and each constructor resets it.
		// These two constructors use 100 bytes as the whole buffer, with nothing added.
		maxFrameSize = 100;
		incomingFrame = new byte[maxFrameSize];
		idx = 0;
		hasStarted = false;
		ctrlescFound = false;
	}

/**
 * Main constructor accepting parameters and counter on bytes read erroneously
 * @param parameters serial port parameters read from init file
 * @param framingErrBytesRx counter on bytes read erroneously as soon as they arrive
 */		
	public SerialConnection(SerialParameters parameters, int[] framingErrBytesRx) {
		this.parameters = parameters;
		open = false;
		inpBuff = null;
		maxFrameSize = 100;
		incomingFrame = new byte[maxFrameSize];
		idx = 0;
		hasStarted = false;
		ctrlescFound = false;
		this.framingErrBytesRx = framingErrBytesRx;
	}

/**
 * Main constructor accepting paramaters and counter on bytes read erroneously and maximum payload size supported
 * @param parameters serial port parameters read from init file
 * @param framingErrBytesRx counter on bytes read erroneously as soon as they arrive
 * @param maxFrameSize maximum payload size on a frame
 */	
	public SerialConnection(SerialParameters parameters, int[] framingErrBytesRx, int maxFrameSize) {
		this.parameters = parameters;
		open = false;
		inpBuff = null;
		// The buffer is 4 bytes larger than the payload. A payload of 100 gives a 104-byte buffer.
		SerialConnection.maxFrameSize = maxFrameSize + 4;
		incomingFrame = new byte[SerialConnection.maxFrameSize];
		idx = 0;
		hasStarted = false;
		ctrlescFound = false;
		this.framingErrBytesRx = framingErrBytesRx;
	}

/**
 * Assigns maximum payload size on a frame
 * @param maxSize payload size value
 */	
	public void setMaxPayload (int maxSize) {
		maxFrameSize = maxSize + 4;
		// The new buffer size takes effect immediately and keeps the frame being received.
		incomingFrame = java.util.Arrays.copyOf(incomingFrame, maxFrameSize);
	}

/**
 * Method validating serial parameters including port then opening serial connection
 * @exception SerialConnectionException exception when opening serial connection
 */		
	public void openConnection() throws SerialConnectionException{

		try {
			portId = CommPortIdentifier.getPortIdentifier(parameters.getPortName());
		}
		catch (NoSuchPortException n) {
			throw new SerialConnectionException(n.getMessage());
		}
		// name application owns detected good port
		try { 
			// The call waits up to 2000 ms for the port, and the given name is recorded as the
			// port's owner.
			sPort = (SerialPort)portId.open("AISG Graphical User Interface", 2000);
		}
		catch (PortInUseException p) {
			throw new SerialConnectionException(p.getMessage());
		}
		// configure selected port using configuration parameters read from initialization file  
		try { 
			setConnectionParameters();
		}
		catch (SerialConnectionException s) {    
			// The port is closed on each failure below, so a failed open does not leave it held.
			sPort.close();
			throw s;
		}
		// gets streams up and ready
		try { 
			os = sPort.getOutputStream();
			is = sPort.getInputStream();
			dis = new DataInputStream(is);
		}
		catch (IOException i) {     
			sPort.close();     
			throw new SerialConnectionException("Error opening i/o streams");
		}
		// use SerialConnection class to receive events  
		try {    
			sPort.addEventListener(this);
		}
		catch (TooManyListenersException t) {    
			sPort.close();    
			throw new SerialConnectionException("Too many listeners added");
		}
		// seems port will notify when data available and when break interruption occurs 
		sPort.notifyOnDataAvailable(true);
		sPort.notifyOnBreakInterrupt(true);
		try {
			// If the 10 ms receive timeout is unsupported, the exception is ignored and the open
			// still completes.
			sPort.enableReceiveTimeout(10);
		}
		catch (UnsupportedCommOperationException u) {}
		// set internal boolean flag for serial connection to open
		open = true;
	}

/**
 * Method used to configure serial connection parameters passed to serial port driver
 * @exception SerialConnectionException exception when setting serial connection parameters
 */		
	public void setConnectionParameters() throws SerialConnectionException {
		int oldBaudRate = sPort.getBaudRate();
		int oldDatabits = sPort.getDataBits();
		int oldStopbits = sPort.getStopBits();
		int oldParity   = sPort.getParity();
		// sets serial connection
		try {
			sPort.setSerialPortParams(parameters.getBaudRate(), parameters.getDatabits(), parameters.getStopbits(), parameters.getParity());
		}
		catch (UnsupportedCommOperationException u) {
			// On failure, the parameters are rolled back to the values the port still has, so they
			// match the real port settings.
			parameters.setBaudRate(oldBaudRate);
			parameters.setDatabits(oldDatabits);
			parameters.setStopbits(oldStopbits);
			parameters.setParity(oldParity);
			throw new SerialConnectionException("Unsupported parameter");
		}
		//activate flow control in and out
		try { 
			// Inbound and outbound flow-control modes are bit flags combined with OR.
			sPort.setFlowControlMode(parameters.getFlowControlIn() | parameters.getFlowControlOut());
		}
		catch (UnsupportedCommOperationException u) {
			throw new SerialConnectionException("Unsupported flow control");
		}  
	}

/**
 * Method used to close port and its associated I/O streams and reset connection associated to it
 */	
	public void closeConnection() { // Performs needed steps to close port associated
		// The open flag makes repeated calls do nothing.
		if (open) {
			if (sPort != null) {
				try {
					os.close();
					is.close();
					dis.close();
				}
				catch (IOException e) {
					System.out.println ("Error closing associated streams in SerialConnection" + e.getMessage());
				}
				sPort.close();
			}
			open = false;
		}
	}

/**
 * Method used to determine if serial port is open or not 
 * @return status of serial port, true if open, false otherwise
 */	
	public boolean isOpen () {
		return open;
	}
/**
 * Method implementing SerialPortEventListener for use in constructor.
 * Handles event in which serial port has incoming data available looking for frame start and end flags, bytes escaped and calls for frame content evaluation when frame complete
 */	
	public void serialEvent(SerialPortEvent e) {
		int nBytes;

		switch (e.getEventType()) {
		case SerialPortEvent.DATA_AVAILABLE : 
			nBytes = 0;
		try {
			// Only the bytes available when the event fires are read. Later bytes arrive in later
			// events.
			nBytes = dis.available();
			inpBuff = new byte[nBytes];
			dis.readFully(inpBuff, 0, nBytes);
		}
		catch (Exception ex) {
			System.out.println ("Problem while reading data from port: " + ex.getMessage());
			nBytes = 0;
		}
		if (framingErrBytesRx != null) {
			// Index 1 counts every byte read, whether or not it belongs to a frame.
			framingErrBytesRx[1] = framingErrBytesRx[1] + nBytes;
		}
 		if(nBytes > 0) {
 			for(int i = 0; i < nBytes; i++) {
 				if (inpBuff[i] == 0x7E) {
 					// printer alternates, so a timestamp is printed on every other flag byte.
 					if(printer == 0) {
 						System.out.print("RXFLAG " + System.currentTimeMillis()+ " ");
 						printer++;
 					}
 					else {
 						System.out.print("RXFLAG ");
 						printer = 0;
 					}	
 				}
 				System.out.print(AISGCommResp.hexByteString(inpBuff[i] & 0xFF) +" ");
 			}
 		}
		for (int i = 0; i < nBytes; i++) {
			if (!(ctrlescFound)) {
				// 0x7E both opens and closes a frame. The next flag while a frame is in progress
				// ends it.
				if (inpBuff[i] == 0x7E) {
					if (hasStarted) {
						//stops frame timeout and retrieves frame
						timeout.stopChecking();
						incomingFrame = AISGCommResp.trimByteArray(incomingFrame, idx);
						// Frames of three bytes or fewer after trimming, or that overflowed,
						// are dropped without notice.
						if (incomingFrame.length > 3 && !frameOverflow) {
							AISGGUI.drivenByPortInput(incomingFrame);
						}
						//resets frame to use later
						incomingFrame = new byte[maxFrameSize];
						hasStarted = false;
						idx = 0;
					}
					else {
						//start timer to receive complete frame
						hasStarted = true;
						frameOverflow = false;
						timeout = new FrameTimer(maxFrameSize);
					}
				}
				else if (inpBuff[i] == 0x7D) {
					// An escape byte outside a frame is ignored.
					if (hasStarted) {
						ctrlescFound = true;
					}
				}
				else if (hasStarted) { // store value received up until a frame end is decoded
					if (idx < incomingFrame.length) {
						incomingFrame[idx] = inpBuff[i];
						idx++;
					}
					else {
						// After an overflow the rest of the frame is dropped up to its closing
						// flag.
						discardFrame();
					}
				}
			}
			else {
					if (idx < incomingFrame.length) {
						// The byte after 0x7D is XORed with 0x20: 7D 5E becomes 7E, and 7D 5D
						// becomes 7D.
						incomingFrame[idx] = (byte)(inpBuff[i] ^ 0x20);
						ctrlescFound = false;
						idx++;
					}
					else {
						discardFrame();
					}
			}	
		}
		break;
		// A break interrupt drops any partial frame and clears the escape state.
		case SerialPortEvent.BI : // reset reception receives wrong frame received
			if (timeout != null) {
				timeout.stopChecking(); // stop timeout
			}
			//stored frame reset
			incomingFrame = new byte[maxFrameSize];
			hasStarted = false;
			ctrlescFound = false;
			idx = 0;
		}
	}
/**
 * Drops frame being received when it exceeds maximum frame size, reseting reception variables and timeout thread
 */	
	private void discardFrame() {
		if (timeout != null) {
			timeout.stopChecking();
		}
		incomingFrame = new byte[maxFrameSize];
		frameOverflow = true;
		ctrlescFound = false;
		idx = 0;
	}

/**
 * Stops reception of frames, reseting all variables and stopping timeout thread associated, called when incomplete or collided frame is detected
 */	
	public static void resetReception() {
		hasStarted = false;
		ctrlescFound = false;
		idx = 0;
		incomingFrame = new byte[maxFrameSize];
		// This is called from the timer thread, so timeout is expected to be set, as it is once a
		// frame has started.
		timeout.stopChecking();
	}
	
/**
 * Sends bytes to device via serial port, values are defined by frame type variable
 * Start and end flags are inserted, escape sequences as well
 * @param byteFrame frame to be received by device
 */		
	public synchronized void sendFrame(byte[] byteFrame) {
		// The method is synchronized so frames sent from different threads do not interleave on
		// the wire.
		try {
			os.write(0x7E); //Start of frame indicator
			System.out.print("\n" + System.currentTimeMillis()+ " TXST ");
		}
		catch (IOException e) {
			// If a write fails, the method returns silently and the frame may be only partly sent.
			return;
		}
		for (int i = 0; i < byteFrame.length; i++) {
			try {
				// This mirrors reception: 7E is sent as 7D 5E, and 7D is sent as 7D 5D.
				if ((byteFrame[i] == 0x7E) || (byteFrame[i] == 0x7D)) {
					os.write(0x7D);
					os.write((byte)(byteFrame[i] ^ 0x20));
					System.out.print("ESC " + AISGCommResp.hexByteString(byteFrame[i] & 0xFF));
				} 
				else {
					os.write(byteFrame[i]);
					System.out.print(" " + AISGCommResp.hexByteString(byteFrame[i] & 0xFF));
				}
			}
			catch (IOException e) {
				return;
			}
		}
		try {
			os.write(0x7E); //End of frame indicator
			System.out.println(" TXEND");
		}
		catch (IOException e) {
		}
	}
}
