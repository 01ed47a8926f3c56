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

/**  Class that controls the serial connection for the Software Download \n
 *   GUI over the AISG Bus \n\n
 *
 */
public class SoftDownloadSerialConnection implements SerialPortEventListener
{
	
	/**
	 * Every field from here to the timers is static, so all instances share one receive state;
	 * constructing a second connection resets that state and resizes the shared buffer.
	 */
	private SerialParameters parameters;
	private byte[] inpBuff;
	private static byte[] incomingFrame;
	private static int idx, maxFrameSize;
	private static boolean hasStarted,ctrlescFound,frameOverflow;
	private static SoftDownloadFrameTimer timeout, commandTimeout;
	
	
	private OutputStream os;
	private InputStream is;
	private DataInputStream dis;
	
	private CommPortIdentifier portId;
	private SerialPort  sPort;
	private boolean open;
        private int printer=0;
	
	
	
	
	
	public SoftDownloadSerialConnection(SerialParameters parameters, int dataSize)
	{
		this.parameters = parameters;
		open = false;
		inpBuff = null;		// no initial data
			// The buffer holds dataSize payload bytes plus 4 more; with dataSize 100 a frame may
			// carry 104 unescaped bytes before it is marked as overflowed.
			maxFrameSize = dataSize + 4;
			incomingFrame = new byte[maxFrameSize];
			idx = 		0;
		hasStarted = false; // Flag to detect the frame start bytes
			ctrlescFound = false;
			frameOverflow = false;
		}
		
		
	
		
		/**   Method that connects to the API Class to communicate by the serial port <br>
		 *
		 * @throws SerialConnectionException
		 */
		public void openConnection() throws SerialConnectionException
		{  // Obtaining the CommPort identifier
			try{
			portId = CommPortIdentifier.getPortIdentifier(parameters.getPortName());}
			catch (NoSuchPortException e){throw new SerialConnectionException(e.getMessage());}
		   // Opening the Serial Port
		   try{
			// Waits up to 2000 ms for another owner to release the port before PortInUseException
			// is thrown.
			sPort = (SerialPort) portId.open("AISG Graphical User Interface", 2000);}
			catch (PortInUseException e){throw new SerialConnectionException(e.getMessage());}
			// Setting Connection parameters
			try{
			// Each failure after the port is opened closes it before rethrowing, so a failed open
			// never leaves the port held.
			setConnectionParameters();}
			catch (SerialConnectionException e){sPort.close(); throw e;}
			// Trying to open a port input/output stream
			try{
			os = sPort.getOutputStream();
			is = sPort.getInputStream();
					dis = new DataInputStream(is);
			}
			catch (IOException e){sPort.close(); throw new SerialConnectionException("Error opening i/o streams");}
			// Setting the port to listen to events
			try{
			sPort.addEventListener(this);}
			catch (TooManyListenersException e){sPort.close(); throw new SerialConnectionException("Too many listeners added");}
			// Setting up notifications;
			sPort.notifyOnDataAvailable(true);
			sPort.notifyOnBreakInterrupt(true);
		
		// If the driver cannot set a receive timeout, the connection is still marked open.
		try {sPort.enableReceiveTimeout(10);}	// receive timeout of 10 milliseconds
			catch (UnsupportedCommOperationException e){}
			open = true;
		}
		
		
		/**     Method called to set the parameters of the Serial Connection to the AISG API Class <br>
		 *
		 * @throws SerialConnectionException
		 */
		public void setConnectionParameters() throws SerialConnectionException
		{
			// save the current settings of the port, restored into the parameters on failure
			int oldBaudRate= sPort.getBaudRate();
			int oldDatabits= sPort.getDataBits();
			int oldStopbits= sPort.getStopBits();
			int oldParity= sPort.getParity();
			try {
				sPort.setSerialPortParams(parameters.getBaudRate(),
						parameters.getDatabits(),
						parameters.getStopbits(),
						parameters.getParity());
			} catch (UnsupportedCommOperationException e) {
				// The parameters object is overwritten with the port's previous settings, so after
				// this failure it describes the port as it still is.
				parameters.setBaudRate(oldBaudRate);
				parameters.setDatabits(oldDatabits);
				parameters.setStopbits(oldStopbits);
				parameters.setParity(oldParity);
				throw new SerialConnectionException("Unsupported parameter");
			}
			try {
				// The input and output flow-control flags are combined with bitwise OR into one
				// mode mask.
				sPort.setFlowControlMode(
						parameters.getFlowControlIn()
						| parameters.getFlowControlOut());
			} catch (UnsupportedCommOperationException e) {
				throw new SerialConnectionException("Unsupported flow control");
			}
		}
		
		
		/**    Method that closes the serial connection resources and flow control <br>
		 *
		 *
		 */
		public void closeConnection()
		{
			// Output, input and data streams are closed before the port; closing when not open
			// does nothing.
			if (open)
			{
				if (sPort != null)
			{
				try{
				os.close();
				is.close();
					dis.close();
				}
				catch (IOException e) {System.out.println("Error closing associated port streams on SoftDownload Serial Connection)" + e.getMessage());}
				sPort.close();
			}
			open = false;
		}
		}
		
		
		/**   Method that returns true when the connection through the serial port is already opened <br>
		 *
		 * @return open
		 */
		public boolean isOpen()
		{
			return open;
		}
		
		
		/**  Method that fires on receiving data from the serial port event listener <br>
		 *
		 * @param event
		 */
		public void serialEvent(SerialPortEvent event)
		{
			switch(event.getEventType()){
			case SerialPortEvent.BI:
				if (timeout != null){timeout.stopChecking();}
				// A line break discards any partly received frame and stops the frame timer, so
				// reception restarts at the next flag.
				hasStarted=false; ctrlescFound=false; frameOverflow=false; incomingFrame = new byte[maxFrameSize]; idx=0;
				break;
			case SerialPortEvent.DATA_AVAILABLE:
				int available=0;
			
			try{
				available=dis.available();
				inpBuff = new byte[available];
				dis.readFully(inpBuff, 0, available);
			}
			catch (Exception e){System.out.println("Problem while reading data from port: "+e.getMessage());}
			
			if (available > 0)
			{
				for (int i=0; i<available; i++)
				{
					// Console trace only; the printer toggle stamps a time on every other flag,
					// normally the opening flag of each frame.
					if(inpBuff[i] == (byte) 0x7E){
						if(printer==0){
							System.out.print("RXFLAG "+System.currentTimeMillis()+" ");
							printer++;
						}
						else{
							System.out.print("RXFLAG ");
							printer=0;
						}
					}
					System.out.print(AISGCommResp.hexByteString(inpBuff[i] & 0x000000ff)+" ");
				}
				
			}
				// Flags (0x7E) delimit a frame and 0x7D escapes the next byte, which is XORed with
				// 0x20; for example 0x7D 0x5E decodes to 0x7E.
				for (int i=0; i<available; i++)
				{
					// Frame reception, stuffing and following of the AISG protocol
					if (!ctrlescFound)
					{
						if (inpBuff[i] == (byte) 0x7E)
						{
							// The first flag opens a frame and starts a 200 frame timer; the next
							// flag closes it, and the closing flag does not also open the next
							// frame.
							if (!hasStarted){hasStarted = true; timeout = new SoftDownloadFrameTimer(200);}
							
						else {timeout.stopChecking();incomingFrame = AISGCommResp.trimByteArray(incomingFrame, idx);
						
						// After trimming, the length equals idx; frames of 3 bytes or fewer, or
						// frames that overflowed, are dropped without being passed on.
						if (incomingFrame.length > 3 && !frameOverflow){SoftDownloadProcess.drivenByPortInput(incomingFrame);}
						
						incomingFrame = new byte[maxFrameSize];  // reseting the reception buffer
						hasStarted = false; frameOverflow = false; idx = 0; }
						}
						
						else if (inpBuff[i] == (byte) 0x7D)
						{
							// An escape byte outside a frame is ignored.
							if (hasStarted) {ctrlescFound = true;}
						}
						
						else if (hasStarted)
						{
							if (idx < incomingFrame.length)
							{
								incomingFrame[idx] = inpBuff[i];
								idx++;
							}
							else {frameOverflow = true;}
						}
					}
					else
					{
						// Escaped bytes count against the same buffer limit as plain bytes.
						if (idx < incomingFrame.length) {incomingFrame[idx] = (byte)(inpBuff[i] ^ 0x20); idx++;}
						else {frameOverflow = true;}
						ctrlescFound = false;
					}
				}
				break;
			}
		}
		
		/** Method for restoring reception conditions to the AISG Connection  <br><br>
		 *
		 *
		 */
		public static void resetReception()
		{
			hasStarted=false; ctrlescFound=false; frameOverflow=false; idx=0;
			incomingFrame=new byte[maxFrameSize];  // resetting the reception buffer
			// There is no frame timer before the first opening flag.
			if (timeout != null){timeout.stopChecking();}
		}
		
		
		/** Method that sends the created frame to the serial port<br><br>
		 *
		 * @param frame - Command of the AISG Frame for sending
		 */
		public synchronized void  sendFrame(byte[] frame)
		{
			int i=0;
			try {
				// Sends an opening flag, the escaped payload, then a closing flag; a payload byte
				// 0x7D goes out as 0x7D 0x5D. A write error ends the frame and is not reported to
				// the caller.
				os.write((byte) 0x7E);
				System.out.print("\n"+System.currentTimeMillis()+" TXST ");
				while(i<frame.length)
				{
					if(frame[i] == (byte) 0x7E || frame[i] == (byte) 0x7D)
					{
						os.write((byte) 0x7D);
						os.write((byte) (frame[i] ^ 0x20));
						System.out.print("ESC "+AISGCommResp.hexByteString(frame[i] & 0x000000ff));
					}
					else{os.write(frame[i]);
					System.out.print(" "+AISGCommResp.hexByteString(frame[i] & 0x000000ff));}
					 i++;
				 }
				 os.write((byte) 0x7E);
				 System.out.println(" TXEND");
			}
			catch (IOException e) {}
		}
		
		
}
