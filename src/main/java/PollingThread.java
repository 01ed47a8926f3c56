import java.util.Vector;

/**
 * Class implementing thread responsible for issuing polling commands (RR) to echelon devices when a connection is opened.
 */

public class PollingThread extends Thread{

	/** Vector of verified devices */
	private Vector devToVerify;
	/** Object being built, not yet in list or not respond to RR as of yet */
	private WaitResponseList toVerify;
	/** FrameHistory to update with commands sent */
	private FrameHistory historicalUpdate;
	/** Device not yet in list, temporary variable used to send frames */
	private Device vDeviceTmp;
	/** SerialConnection used to send out frames via serial port */
	private SerialConnection pollConnection;
	/** Flag indicating whether serial connection is currently open or not */
	private volatile boolean connectionIsOpen;
	/** Flag indicating if thread should keep on pooling or not */
	private volatile boolean keepChecking;
	/** Flag indicating if at least one device exists and is not disconnected */
	private boolean atLeastOneConnected;

/**
 * Constructor for polling thread
 * Starts up thread to send polling periodically
 * Polling frame contents depend on last frame received sequence number
 * @param devToVerify existing devices
 * @param toVerify devices being built
 * @param historicalUpdate frame history updates
 * @param pollConnection serial connection used to send frames
 */	
	public PollingThread(Vector devToVerify, WaitResponseList toVerify, FrameHistory historicalUpdate, SerialConnection pollConnection) {
		this.devToVerify = devToVerify;
		this.toVerify = toVerify;
		this.historicalUpdate = historicalUpdate;
		this.pollConnection = pollConnection;
		connectionIsOpen = false;
		keepChecking = true;
		atLeastOneConnected = false;
		// The thread starts here, so polling begins as soon as the object exists. It only idles
		// until connectionUpdated(true) is called.
		start();
	}
/**
 * Thread task, checks if serial connection is open. 
 * If serial port open check if there are devices connected and build a frame for each connected one
 * Send frame to device and register the poll in the waiting response list and frame history
 * Keep checking until stopChecking method is called via event handling methods
 */	
	public synchronized void run() {
		// run holds this object's monitor for the thread's whole life. connectionUpdated and
		// stopChecking are not synchronized, so they are not blocked by it.
		while (keepChecking) {
			if (connectionIsOpen) {
				if (devToVerify.size() == 0) { // There are no devices yet sleep thread and check later
					try {
						Thread.sleep(100);
					}
					catch (InterruptedException i) {
						System.out.println("Occured in sleep thread on PollingThread");
						i.printStackTrace();
					}
				}
				else {
					// The size is read again on each pass, so devices added during a cycle are
					// polled in the same cycle.
					for (int ii = 0; ii < devToVerify.size(); ii++)	{
						if (((Device) devToVerify.elementAt(ii)).getComStatus()) { // Checks for disconnected status
							atLeastOneConnected = true; // At least one device is healthy
							// Only address, vendor index and serial number are copied into a new
							// Device. The waiting entry therefore refers to this copy and not to
							// the stored device.
							vDeviceTmp = new Device();
							vDeviceTmp.setAddressVal(((Device) devToVerify.elementAt(ii)).getAddressVal()); // address to use
							vDeviceTmp.setVendorCodeIdx(((Device) devToVerify.elementAt(ii)).getVendorIdx()); // vendor code to use
							vDeviceTmp.setSerialNoVal(((Device) devToVerify.elementAt(ii)).getSerialNoVal()); // serial number to use
							// The RR frame depends on the device's last received sequence number,
							// so it is rebuilt for every poll.
							byte[] pollFrame = AISGCommResp.receiveReady(vDeviceTmp.getAddressVal(), ((Device) devToVerify.elementAt(ii)).getSequenceNumberReceived()); // command to send back
							// A poll goes out only when no response is pending, so at most one
							// poll is outstanding. A device skipped here still costs the one
							// second sleep below.
							if (toVerify.getSizeOfList() == 0) {
								// The flag is checked again because the connection can close
								// during the sleeps of the same cycle.
								if (connectionIsOpen) {
									pollConnection.sendFrame(pollFrame);
									// Order: send first, then register the expected reply, then
									// record the frame in history.
									toVerify.addWaitResponse(new WaitingResponse(vDeviceTmp, "Primary station poll", 900, 0));
									historicalUpdate.updateFrameHistory(pollFrame);
								}
							}
							// Each connected device adds 1000 ms to a cycle. With three connected
							// devices a cycle takes at least 3 s.
							try {
								Thread.sleep(1000);
							}
							catch (InterruptedException i) {
								System.out.println("Occured in sleep thread on PollingThread - inner sleep");
								i.printStackTrace();
							}
						}
						
					}
					// The flag is cleared here so the next cycle works it out again from scratch.
					if (atLeastOneConnected) { // there is at least one connected device so reset and start cycle again 
						atLeastOneConnected = false;
					}
					else { // there are no connected devices sleep thread for 100 ms and then cycle
						try {
							Thread.sleep(100);
						}
						catch (InterruptedException i) {
							System.out.println("Occured in sleep thread on PollingThread: at least one connected check");
							i.printStackTrace();
						}
					}
				}
			}
			else { // Connection not open yet sleep and keep checking, after opening connection it should start sending frames
				try {
					Thread.sleep(100);
				}
				catch (InterruptedException i) {
					System.out.println("Occured in sleep thread on PollingThread");
					i.printStackTrace();
				}
			}
		}
	}
	
/**
 * Updates status of serial connection based on caller event
 * @param connectionOpen connection open status, possible values are true and false
 */	
	public void connectionUpdated(boolean connectionOpen) {
		// The polling loop reads this flag before every send.
		connectionIsOpen = connectionOpen;
	}

/**
 * Returns current status of serial connection
 * @return true if connection is open, false otherwise
 */	
	public boolean connectionStatus() {
		return connectionIsOpen;
	}
/**
 * Stops thread from checking serial connection and sending frames with outcomes defined in run method
 */	
	public void stopChecking() {
		// The loop exits only after its current pass and sleeps finish.
		keepChecking = false;
	}

}
