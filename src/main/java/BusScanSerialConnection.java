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
 * 
 * The serial connection object for the BusScanProcess object. 
 * 
 */
public class BusScanSerialConnection implements SerialPortEventListener {
	
	private SerialParameters parameters;
	/**
	 * The stream carrier from the serial port
	 */
    private byte[] inpBuff;
    /**
     * The object that constructs the Bytes into a complete frame
     */
    private static byte[] incomingFrame;
    /**
     * The index of the incoming char into the incomingFrame array
     */
    private static int idx;
    /**
     * The flag that indicates a starting event has been recognized
     */
    private static boolean hasStarted;
    /**
     * The flag that indicates an ESCAPE event has been recognized
     */
    private static boolean ctrlescFound;    
    /**
     * The object timer that checks how much time has elapsed between the start flag and now
     */
    private static BusScanFrameTimer timeout;
	private OutputStream os;
    private InputStream is;
    private DataInputStream dis;
    
    private CommPortIdentifier portId;
    private SerialPort sPort;   
    private boolean open;
    private int printer=0;
    
    /**
     * Constructs the <code>BusScanSerialConnection</code> by initializing instance variables with default values.
     * 
     * @param parameters The serial port parameters to use in this connection
     */
    public BusScanSerialConnection(SerialParameters parameters){
    	
    	this.parameters=parameters;
    	
        //Initialize variables.
    	open=false;       
        inpBuff = null; 
        
        // These fields are static, so the reception state is shared by every connection and
        // constructing one resets it. Only the first 100 frame bytes are kept.
        incomingFrame = new byte[100];
        idx = 0;                      
        hasStarted = false;        
        ctrlescFound = false;                
    }
    
    /**
     * Tries to open the communication port using the parameters supplied in the constructor.
     * 
     * @throws SerialConnectionException The exception thrown if any problem occurs during the connection
     * opening
     */
	public void openConnection() throws SerialConnectionException {
		// Load the port id of the CommPort specified in the parameters.
		try {
			portId = CommPortIdentifier
					.getPortIdentifier(parameters.getPortName());
		} catch (NoSuchPortException e) {
			throw new SerialConnectionException(e.getMessage());
		}

		// Try to open the port.
		try {
			// Waits up to 2000 ms for another owner to release the port; the name identifies this
			// owner to other applications.
			sPort = (SerialPort) portId.open("AISG Graphical User Interface",
					2000);
		} catch (PortInUseException e) {
			throw new SerialConnectionException(e.getMessage());
		}

		// Set the parameters of the connection.
		try {
			setConnectionParameters();
		} catch (SerialConnectionException e) {
			sPort.close();
			throw e;
		}

		// Open the input and output streams for the connection.
		// If they won't open, close the port before throwing an
		// exception.
		try {
			os = sPort.getOutputStream();
			is = sPort.getInputStream();
			dis = new DataInputStream(is);
		} catch (IOException e) {
			sPort.close();
			throw new SerialConnectionException("Error opening i/o streams");
		}

		// Add this object as an event listener for the serial port.
		try {
			sPort.addEventListener(this);
		} catch (TooManyListenersException e) {
			sPort.close();
			throw new SerialConnectionException("Too many listeners added");
		}

		// Set notifyOnDataAvailable to true to allow event driven input.
		sPort.notifyOnDataAvailable(true);

		// Set notifyOnBreakInterrup to allow event driven break handling.
		sPort.notifyOnBreakInterrupt(true);

		// Set receive timeout to allow breaking out of polling loop during
		// input handling.
		try {
			// A 10 ms receive timeout is requested; where it is unsupported the port stays as it
			// was and opening continues.
			sPort.enableReceiveTimeout(10);
		} catch (UnsupportedCommOperationException e) {
		}

		// Set only after every step above succeeded; a failure after the port opened closes it and
		// throws.
		open=true;
		
		
	}

    /**    
     * Sets the connection parameters to the setting in the parameters object.
     * If set fails return the parameters object to original settings and throw exception.
     * 
     * @throws SerialConnectionException
     */
	public void setConnectionParameters() throws SerialConnectionException {

		// Save state of parameters before trying a set.
		int oldBaudRate = sPort.getBaudRate();
		int oldDatabits = sPort.getDataBits();
		int oldStopbits = sPort.getStopBits();
		int oldParity = sPort.getParity();

		// Set connection parameters, if set fails return parameters object
		// to original state.
		try {
			sPort.setSerialPortParams(parameters.getBaudRate(), parameters
					.getDatabits(), parameters.getStopbits(), parameters
					.getParity());
		} catch (UnsupportedCommOperationException e) {
			// This writes the port's previous values back into the shared parameters object, so
			// the rate requested by the caller is lost as well.
			parameters.setBaudRate(oldBaudRate);
			parameters.setDatabits(oldDatabits);
			parameters.setStopbits(oldStopbits);
			parameters.setParity(oldParity);
			throw new SerialConnectionException("Unsupported parameter");
		}

		// Set flow control.
		try {
			sPort.setFlowControlMode(parameters.getFlowControlIn()
					| parameters.getFlowControlOut());
		} catch (UnsupportedCommOperationException e) {
			throw new SerialConnectionException("Unsupported flow control");
		}
	}
    
	/**
	 * Closes the port and all associated streams, if the port has been opened. Sets the
	 * open variable to false to indicate the system has closed the port.
	 *
	 */
	public void closeConnection() {
		// If port is alread closed just return.
		if (!open) {
			return;
		}

		// Check to make sure sPort has reference to avoid a NPE.
		if (sPort != null) {
			try {
				//try to close the associated streams, print the stack trace if an error occurs
				os.close();
				is.close();
				dis.close();
			} catch (IOException e) {
				System.out.println("Error closing associated streams in busscanserialconnection" + e.getMessage());
				e.printStackTrace();
			}

			// Close the port.
			sPort.close();
		}

		// Set open to false.
		open = false;
	}

    /**
     * @return true if the port is open, false if it is not.
     */
    public boolean isOpen(){
       return open;                     
    }

	/**
	 * Captures the bytes inserted inside the inpBuff[] and constructs them to complete
	 * frames. Allows for control characters detection.
	 * 
	 */
	public void serialEvent(SerialPortEvent evt) {
		switch (evt.getEventType()) {
		case SerialPortEvent.DATA_AVAILABLE: {
			int available = 0;
			try {
				available = dis.available();
				inpBuff = new byte[available];
				dis.readFully(inpBuff, 0, available);
			} catch (Exception ex) {
				System.out.println("Problem while reading data from port: "
						+ ex.getMessage());
			}
			
			if (available>0){
				for (int i=0;i<available;i++){

					if (inpBuff[i]==(byte)0x7e){
						// Debug dump; printer alternates, so only every other flag, normally the
						// opening one, gets a timestamp.
						if (printer==0){
							System.out.print("RXFLAG "+System.currentTimeMillis()+" ");
							printer++;
						} else {
							System.out.print("RXFLAG ");
							printer=0;
						}
					}
					System.out.print(AISGCommResp.hexByteString(inpBuff[i] & 0xFF)+" ");
				}
				
			}

			for (int i = 0; i < available; i++) {

				if (!ctrlescFound) {

					/*
					 * When an 0x7e character (flag) is found and no start flag has been assigned, it is a
					 * Frame starting Flag: set the hasStarted flag to true and start the frame timer.
					 * Otherwise it is the closing flag and the collected frame is passed on.
					 */
					if (inpBuff[i] == (byte) 0x7e) {
						// An opening flag starts a fresh 150 ms timer; if no closing flag stops
						// it, the timer resets reception and reports invalid activity.
						if (!hasStarted) {
							hasStarted = true;
							timeout=new BusScanFrameTimer();
							
							
						} else {

							timeout.stopChecking();
							
							// idx keeps counting past 100, so it is capped to the buffer. The
							// trimmed frame holds neither flags nor escape bytes.
							incomingFrame = AISGCommResp.trimByteArray(
									incomingFrame, Math.min(idx, incomingFrame.length));
							/*
							 * More than three Bytes are needed for a frame to be considered valid.
							 */
							if (incomingFrame.length>3){

								BusScanProcess.drivenByPortInput(incomingFrame);
										
							} else {

								BusScanProcess.drivenByPortInput(BusScanProcess.INVALIDACTIVITY);
								
							}
							
							// A fresh buffer, since the trimmed one was handed to the scan.
							incomingFrame =new byte[100];
							
							hasStarted = false;
							idx = 0;
						}
						/*
						 * In the case of a Control Escape character inside a frame, the next byte
						 * is an escaped one.
						 */
					} else if (inpBuff[i] == (byte) 0x7d) {
						// An escape byte outside a frame is ignored.
						if (hasStarted) {
							ctrlescFound = true;
						}
						/*
						 * In the case that a normal character has been found continue to capture all incoming
						 * byte to the incomingFrame array, while the hasStarted flag is up. When hasStarted is 
						 * false then there is a stray character. Otherwise if there is an previous 
						 * existing starting flag (assigned), it is a normal byte of the frame. In that case,
						 * just continue capturing the incoming byte.
						 * 
						 */
					} else {
						if (hasStarted) {
							
							if (idx < incomingFrame.length) {
								incomingFrame[idx] = inpBuff[i];
							}
							
							idx++;
						} else {
							// A byte outside a frame still counts as bus activity for the scan.
							BusScanProcess.drivenByPortInput(BusScanProcess.INVALIDACTIVITY);
						}
					}
				} else {
					
					if (idx < incomingFrame.length) {
						// The escaped byte is restored by XOR 0x20, e.g. 0x7d 0x5e gives 0x7e.
						incomingFrame[idx] = (byte) (inpBuff[i] ^ 0x20);
					}
					ctrlescFound = false;
					
					idx++;
				}
			}
			break;

		}
		case SerialPortEvent.BI: {
			// A break discards any partial frame without reporting activity.
			if (timeout != null) {
				timeout.stopChecking();
			}

			incomingFrame = new byte[100];
			
			hasStarted = false;
			ctrlescFound = false;
			idx = 0;
			
			break;
		}
		}
		
	}


	/**
	 * Drives the invalid frame to the processor and sets all flags false.
	 */
    public static void resetReception(){
    	// Runs on the timer thread; the activity is reported before the state is cleared.
    	BusScanProcess.drivenByPortInput(BusScanProcess.INVALIDACTIVITY);
		hasStarted = false;
		ctrlescFound = false;
		idx = 0;
		incomingFrame = new byte[100];
		timeout.stopChecking();
    }
    /**
     * Transmits a frame to the serial port. Takes care of control characters.
     * 
     * @param XFrame The frame to be transmitted.
     */
	public synchronized void sendFrame(byte[] XFrame) {
		/*
		 * The starting flag written on the OutputStream so it
		 * is ready for transmission
		 */
		try {

			os.write((byte) 0x7e);
			System.out.print("\n"+System.currentTimeMillis()+" TXST ");
		} catch (IOException ex) {
			// A failed write ends the send without telling the caller.
			return;
		}
		/*
		 * Handling the Control Escape characters.
		 */

		// Checking every byte of the Frame...

		for (int i = 0; i < XFrame.length; i++) {

			try {
				/*
				 * A Flag or Control Escape character is sent as the Control Escape byte
				 * followed by the byte XORed with 0x20.
				 */
				if (XFrame[i] == (byte) 0x7e || (XFrame[i] == (byte) 0x7d)) {
		
					// Example: 0x7e goes out as 0x7d 0x5e, and 0x7d as 0x7d 0x5d.
					os.write((byte) 0x7d);
					System.out.print("ESC ");
					os.write((byte) (XFrame[i] ^ 0x20));
					System.out.print(AISGCommResp.hexByteString(XFrame[i] & 0xFF));
				} else {
		
					os.write(XFrame[i]);
					System.out.print(" "+AISGCommResp.hexByteString(XFrame[i] & 0xFF));
				}

			} catch (IOException ex) {
				return;
			}
		}

		try {

			os.write((byte) 0x7e);
			System.out.println(" TXEND");
		} catch (IOException ex) {

		}

	}
    
}
