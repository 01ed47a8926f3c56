import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Thread that sends a file to a device as blocks of segments. Each block is opened with Store Data
 * Start and filled by windows of Store Data Block Segment frames. Download End follows the last
 * block, then Reset Software.
 */
public class SoftDownloadProcess extends Thread
{
	// Integer Constants:
	public static final int MAXSEGMENTSPERBLOCK = 256; 		// Max number of segments in a block
	public static final int MAXBLOCKSIZE = 65535; 			// Max number of bytes in a block
	public static final long MAXFRAMEWAIT = 200; 			// Maximum wait time between Info Frame Responses
	public static final long MAXCOMMANDWAIT = 10000; 		// Maximum time to wait between commands - time out
	// Return values set from processSoftDownloadFrame() method
	public static final int STARTACCEPTED = 0;
	public static final int STOREDATASTARTACCEPTED = 1;
	public static final int STOREDATABLOCKACCEPTED = 2;
	public static final int ENDACCEPTED = 3;
	public static final int RESETRECEIVED = 4;
	public static final int TRANSFERPARAMETERRECEIVED = 5;
	public static final int ERRORSRECEIVED = 6;
	public static final int ALARMRECEIVED = 7;
	public static final int DELAYRESPONSE = 8;
	public static final int DMRECEIVED = 9;
	public static final int ABORT = 10;
	public static final int NEGATIVEACK = 11;
	public static final int RETRANSMISSION = 12;
	
	private SerialParameters parameters;
	private static Device aDevice;
	private static SoftDownloadSerialConnection connection;
	private static FrameHistory historyCmd; 	// Command frames
	private static FrameHistory historyRsp; 	// Response frames
	private static JProgressBar progressBar; // JProgressBar  in the Download Finish Window
	private static JLabel downloadLabel; // JLabel  in the Download Finish Window
	private static JButton cancelCloseButton; // JButton  in the Download Finish Window
	private static File file;
	private static String filename; // Path and name of file to be downloaded
	private static long fileSize; // Size of file to be downloaded
	private static int blocks; // Number of total blocks
	/**
	 * Counts down by each finished block's segments and is reported when run() ends.
	 */
	private static int segments; // Number of total segments
	private static long startTime; 
	private static long endTime;
	private static long totalRead; // Total of bytes read from file, for progress report
	private static FileInputStream fis; // Input stream for download file
	private static volatile boolean isDone; // Download completed
	
	private static byte[] readBuffer; // Buffer for block segment data being read from file
	/**
	 * Frames of the last window, first sent at index 0, kept for windowBackToNr. It is null when
	 * no window is outstanding.
	 */
	private static byte[][] windowBuffer;
	/**
	 * Frames per window, replaced in run() by the peer's receive window size.
	 */
	private static int windowSize;
	private static String lastCmdSent;
	private static int currentblock, completeBlockLength, blocklength;
	private static int segmentsinblock, currentsegment, segmentsize;
	private static int incompleteSegmentSize, incompleteBlockSize; // Length of incomplete segments and blocks
	private static int segmentsPerBlock, sizeacc;
	private static double starttime;
	private static double endtime;
	private static SoftDownloadCommTimer lastCmdTimer;
	private static DateFormat errorDateFormat = new SimpleDateFormat ("MM.dd.yyyy HH:mm:ss.SSS");
	
	public SoftDownloadProcess(SerialParameters p, Device aDevice, JProgressBar downloadProgressBar, JLabel downloadLabel, JButton cancelCloseButton, FrameHistory historyCmd, FrameHistory historyRsp,
							String filename, int completeBlockLength, int segments) 
	{
		this.parameters = p;
		this.cancelCloseButton = cancelCloseButton;
		this.aDevice = aDevice;
		this.progressBar = downloadProgressBar;
		this.downloadLabel = downloadLabel;
		this.historyCmd = historyCmd;
		this.historyRsp = historyRsp;
		this.filename = filename; // Name of file to be downloaded
		file = new File(filename);
		fileSize = file.length(); // Size of file to download
		totalRead = 0;
		blocks = 0;
		this.segments = segments;
		startTime = 0;
		endTime = 0;
		currentblock = 0;
		isDone = false;
		this.completeBlockLength = completeBlockLength;
		currentsegment =0;
		windowSize = 1;
		// start() runs inside the constructor, so run() can begin before the constructor returns;
		// every field it needs is assigned above. All state is static, so a new instance
		// overwrites the state of any earlier one.
		start();
	}
	
	/**
	 * Locks this instance, while drivenByPortInput locks the class, so the two never exclude each
	 * other. Sends Download Start and then only polls isDone every 10 ms. Every later step is
	 * driven by responses in drivenByPortInput, by cancelProcedure or by removeWaitingCommand. An
	 * interrupt does not end the wait.
	 */
	public synchronized void run()
	{
		 progressBar.setValue(0);
		 downloadLabel.setText("Download in progress, please wait...");
		 downloadLabel.setForeground(AISGGUI.BLUE);
		 cancelCloseButton.setText("Cancel");
		 int maxFrameSize = aDevice.getRxIframeSize(); // Assign the max frame size from the peer entity
		 connection = new SoftDownloadSerialConnection(parameters, maxFrameSize);
		 // Segment payload is 5 bytes less than the peer's I-frame size; for example, 74 gives 69.
		 int maxInfoSize = aDevice.getRxIframeSize() - 5; // Assign the max information size from the peer entity
		 windowSize = aDevice.getRxWindowSize();
		 // Find number of blocks and length of incomplete blocks - if it exists
		 blocks = ((int)fileSize)/completeBlockLength;
		 // Blocks are rounded up. For example, a 150000-byte file with 65535-byte blocks gives 2
		 // full blocks plus one of 18930 bytes, 3 in all.
		 incompleteBlockSize = ((int)fileSize)%completeBlockLength; // Size of block if one incomplete block exists
		 if (incompleteBlockSize != 0) blocks++;
		 segmentsize = maxInfoSize;
		 historyCmd.updateFrameHistoryMsg("Downloading file " +filename+" to Device with address "+
		 aDevice.getAddressVal()+". "+fileSize+" total bytes to transfer in "+blocks +" blocks.");
		 hangOnABit(3*AISGGUI.DownloadInterframeDelay);
		 
		 try{connection.openConnection();}
		 catch(SerialConnectionException e){
			System.out.println("Error on Serial Communications! SoftDownloadSerialConnection couldn't be opened");
			return;
		}
		 
		 currentblock = 0;// Start with block number 0
		currentsegment = 0;
		windowBuffer = null; 
		// blocks is 0 only for a zero-length file; File.length() also returns 0 for a missing
		// file. Nothing is sent and the wait loop exits at once.
		if(blocks == 0)
		{
		    progressBar.setValue(0);
		    downloadLabel.setText("File is empty, nothing to send.");
			isDone = true;
		}
		
		else
		{
			byte[] infoStartFrame = AISGCommResp.informationFrame(
						aDevice.getAddressVal(), aDevice.getSequenceNumberSend(),
				 		aDevice.getSequenceNumberReceived(), AISGCommResp.commandDownloadStart(), true);
			if(connection != null)
			{
				if(connection.isOpen())
				{
					connection.sendFrame(infoStartFrame);
					// increment send sequence number of device
					aDevice.incrementSequenceNumberSend();
					lastCmdSent = "Download Start";
					// Download Start is sent directly rather than through sendCommand, so its
					// timer is started here with the same MAXCOMMANDWAIT.
					lastCmdTimer = new SoftDownloadCommTimer(MAXCOMMANDWAIT, lastCmdSent);
					historyCmd.updateFrameHistory(infoStartFrame);
					isDone = false;
				}
				else
				{
					downloadLabel.setText("Please open Serial Port");
					isDone = true;
				}
			}
		} 
		starttime = System.currentTimeMillis();
		while(!isDone)
		{
			try {
				Thread.sleep(10);
				}
			catch (InterruptedException e) {
				System.out.println("Occured in sleep thread on run softdownloadprocess");
				e.printStackTrace();}
		}
		endtime = System.currentTimeMillis();
		historyCmd.updateFrameHistoryMsg("Blocks sent: "+blocks+" Segments remaining: "+segments);
		cancelCloseButton.setText("Close");
		if (connection != null)
			{connection.closeConnection();}
		
	} // run()
	
	/**
	 * An interrupt ends the sleep early and is not passed on.
	 */
	public static void hangOnABit(long time)
	{
		try{ Thread.sleep(time); }
		catch (InterruptedException e)
			{System.out.println("Error while hanging on a bit on soft dwld process"); }
	}
	
	/**
	 * Opens the file anew for every segment, skips to offset and reads up to segmentLength bytes.
	 * Returns null after setting the label when the file can't be opened, the skip stops short of
	 * offset, or the read fails; callers then end the download. A short read is trimmed to the
	 * bytes actually read.
	 */
	private static byte[] updateBuffer(int segmentLength, int offset)
	{
		fis = null;
		byte[] buffer = null;
		try {
			fis = new FileInputStream(file);}
		catch (IOException e) 
			{
			downloadLabel.setText("File not available");
			return null;}
		 
		long totalSkipped;
		try 
			{
			totalSkipped = fis.skip(offset & 0xFFFFFFFF);}
		catch (IOException e) 
			{
			try{fis.close();} catch (IOException x) {}
			downloadLabel.setText("File reading failed: Can't reach offset");
			return null;};
		
		// Check if file reading has finished
		if(totalSkipped != (offset & 0xFFFFFFFF))
		{	
			try{fis.close();} catch (IOException x) {}
			downloadLabel.setText("File reading failed: End reached!");
			return null;
		}
		
		buffer = new byte[segmentLength];
		int numRead = -1; 
		try {
			numRead = fis.read(buffer);}
		catch (IOException e)  
		{
			try{fis.close();} catch (IOException x) {}
			downloadLabel.setText("File reading failed");
			return null;
		}	
		if(numRead == -1)
		{;
			progressBar.setValue(100);
		}
		else if(numRead != segmentLength)
			{	
				buffer = AISGCommResp.trimByteArray(buffer, numRead); 
				// Truncate array to read amount
			}
		// Close the file and continue if more data exists
		try{fis.close();}
		catch (IOException e) 
			{System.out.println("Couldn't close input file!");}
		return buffer;
	}

	/**
	 * Stops the timer first so no timeout is reported for a cancelled command. isDone is set last,
	 * which lets run() leave its wait loop.
	 */
	public void cancelProcedure()
	{
		if(lastCmdTimer != null)
		{
			lastCmdTimer.stopChecking();
		}
		if(connection != null)
		{
			if(connection.isOpen())
			{
				connection.closeConnection();
				hangOnABit(6*AISGGUI.DownloadInterframeDelay);
				// Close the input file if one was opened
				if(fis != null)
				{
					try{fis.close();}
					catch (IOException e) 
						{System.out.println("Couldn't close input file from cancel!");
						e.printStackTrace();} 
				}
				hangOnABit(5*AISGGUI.DownloadInterframeDelay);
			}
		}
		hangOnABit(4*AISGGUI.DownloadInterframeDelay);
		if(lastCmdSent != null)
		{	lastCmdSent = null;
		}
		if(!isDone)
			{ 
				isDone = true;
			}
	}
	
	/**
	 * Ends the download after a command timeout. The messages use lastCmdSent before it is
	 * cleared.
	 */
	public static void removeWaitingCommand()
	{
		historyCmd.updateFrameHistoryMsg("Command "+lastCmdSent+" Timed out.  Software " +
			 "download was not successfull, device has not responded correctly.");
		downloadLabel.setText("Fail! "+ lastCmdSent+" timed out.");
		lastCmdSent = null;
		isDone = true;
	}
	
	/**
	 * Waits three interframe delays before every frame. On success, advances the send sequence
	 * number and replaces any pending timer with one for commandName, so only one timeout is ever
	 * pending. On failure, clears lastCmdSent and returns false, and callers then set isDone.
	 */
	public static boolean sendCommand(byte[]outFrame, String commandName)
	{
		/* Send the command and display it in the Frame History area.
		 */
		hangOnABit(3*AISGGUI.DownloadInterframeDelay);
		if(connection != null && connection.isOpen())
		{
			// Write the Command
			connection.sendFrame(outFrame);
			historyCmd.updateFrameHistory(outFrame);
			aDevice.incrementSequenceNumberSend();
			if(lastCmdTimer != null){lastCmdTimer.stopChecking();}
			lastCmdSent = commandName;
			lastCmdTimer = new SoftDownloadCommTimer(MAXCOMMANDWAIT, lastCmdSent);
			return true;
		}
		else
		{
		 	historyCmd.updateFrameHistoryMsg("Command "+commandName+" could not be sent " +
					"because serial port was not available");
			downloadLabel.setText("Fail! "+commandName+" could not be sent");
			lastCmdSent = null;
			return false;
		}
	}

	/* Called when data flows into the port. "Data received on port"
	 */
	public static synchronized void drivenByPortInput(byte[] inputBytes)
	{
		byte[] outFrame;
		// Any frame that fails the FCS check ends the download. Valid frames are logged,
		// classified by processSoftDownloadFrame and answered with the next command. The method is
		// static synchronized, so frames are handled one at a time.
		if (FCSProcess.fcsRx(inputBytes))
		{
			historyRsp.updateFrameHistory(inputBytes); // Add frame to the Response History
			int returnSoftDownloadFrame = processSoftDownloadFrame(inputBytes);
			if(returnSoftDownloadFrame == STARTACCEPTED)
			{
				windowBuffer = null;
				// Start with the first block:
				currentblock = 0;
				// Start with the first segment:
				currentsegment = 0;
				// Determine how large the next block is and load its 
				// length and number of segments.
				if(blocks == 1)
				{
					if(incompleteBlockSize != 0) blocklength = incompleteBlockSize;
					else blocklength = completeBlockLength;
				}
				else blocklength = completeBlockLength;
				// Segments are rounded up. For example, 65535 / 69 gives 949 full segments with 54
				// bytes left, so 950 segments, the last one 54 bytes.
				segmentsinblock = blocklength/segmentsize;
				incompleteSegmentSize = blocklength%segmentsize;
				if(incompleteSegmentSize != 0)
					segmentsinblock = segmentsinblock + 1;
				// Check that the loaded block had a size more than 0.
		    	// Reset accounting variable for segment data sent in block
		    	sizeacc = 0;
				// Zero only when the block length is 0.
				if(segmentsinblock == 0)
				{
					downloadLabel.setText("File is empty, Transfer aborted!");
					isDone = true;
				} // if segmentsinblock == 0
				else
				{
				    outFrame = AISGCommResp.informationFrame(aDevice.getAddressVal(),
				    						aDevice.getSequenceNumberSend(), aDevice.getSequenceNumberReceived(), 
				    						AISGCommResp.commandStoreDataStart(currentblock, blocklength), true);
				    if(!sendCommand(outFrame, "Store Data Start")) isDone = true;
				} // end else
			} // if returnSoftDownloadFrame == STARTACCEPTED
			else if(returnSoftDownloadFrame == STOREDATASTARTACCEPTED)
			{
				// Determine whether there are segments to send or if only the last one should be sent.
				int N;
				if(segmentsinblock > windowSize) N = windowSize - 1;
				else N =  segmentsinblock - 1;
				windowBuffer = new byte[N+1][];
				// N frames go out without poll/final and one last frame with it, so N+1 =
				// min(windowSize, segmentsinblock). For example, windowSize 4 with 950 segments
				// gives 3 plus 1, and 2 segments gives 1 plus 1. Every sent frame is kept in
				// windowBuffer for retransmission.
				for(int i = 0; i < N; i++)
				{
					// File offset of the current segment
					int offset = (currentblock *  completeBlockLength + currentsegment * segmentsize);
					// Change the segment size if it's the last one.
					if(currentsegment == (segmentsinblock -1))
					{
						// Only a block's last segment can be shorter, taking incompleteSegmentSize
						// bytes. Offsets count from block starts at multiples of
						// completeBlockLength. For example, block 1, segment 2, segmentsize 69
						// gives 65535 + 138 = 65673.
						if(incompleteSegmentSize != 0)
							readBuffer = updateBuffer(incompleteSegmentSize, offset);
						else
							readBuffer = updateBuffer(segmentsize, offset);
					}
					else
						readBuffer = updateBuffer((segmentsize), offset);
					
					if(readBuffer == null) {isDone = true; return;}
					// The frame carries the current send sequence number. sendCommand increments
					// it only after sending, so the next frame is built with the next number.
					outFrame = AISGCommResp.informationFrameNonBasicSize(aDevice.getRxIframeSize(), aDevice.getAddressVal(),
							aDevice.getSequenceNumberSend(), aDevice.getSequenceNumberReceived(), 
							AISGCommResp.commandStoreDataBlockSegment(currentsegment, readBuffer), false);
				    // sendCommand starts a timer for every frame. It is stopped for frames without
				    // poll/final, so only the polled last frame of the window leaves a running
				    // timer.
				    if(sendCommand(outFrame, "Store Data Block Segment"))
				    {
				    	// stop the CommTimer
				    	if(lastCmdTimer != null){ lastCmdTimer.stopChecking();}
				    	// Register the actual chunk size of data transferred.
				    	sizeacc +=  readBuffer.length;
				    	// increment the send segment number for the overall block (not just this segment)
				    	currentsegment++;
				    		windowBuffer[i] = outFrame;

				    }
				    else{isDone = true; return;}
				    try
					{
						Thread.sleep(50);
					}
					catch(Exception e)
					{
						System.out.println("couldn't sleep thread to send a segment - first segment");
						e.printStackTrace();
					}
				}
				// Send last (or first one) segment outside the for-loop, {Use P/F flag at the control byte}
				int offset = (currentblock *  completeBlockLength + currentsegment * segmentsize);
				// Change the segment size if it's the last one.
				if(currentsegment == (segmentsinblock -1))
				{
					if(incompleteSegmentSize != 0)
						readBuffer = updateBuffer(incompleteSegmentSize, offset);
					else
						readBuffer = updateBuffer(segmentsize, offset);
				}
				else
					readBuffer = updateBuffer((segmentsize), offset);
				
				if(readBuffer == null) {isDone = true; return;}
				outFrame = AISGCommResp.informationFrameNonBasicSize(aDevice.getRxIframeSize(), aDevice.getAddressVal(),
						aDevice.getSequenceNumberSend(), aDevice.getSequenceNumberReceived(),
						AISGCommResp.commandStoreDataBlockSegment(currentsegment, readBuffer), true);
				if(sendCommand(outFrame, "Store Data Block Segment"))
				    {
				    	// Register the actual chunk size of data transferred.
				    	sizeacc +=  readBuffer.length;
				    	windowBuffer[windowBuffer.length - 1] = outFrame;
				    	// increment the send segment number for the overall block (not just this segment)
				    	currentsegment++;
				    }
				    else{isDone = true; return;}
			} // if returnSoftDownloadFrame == STOREDATASTARTACCEPTED
			else if(returnSoftDownloadFrame == STOREDATABLOCKACCEPTED)
			{
				 // Segments still to be sent in the current block
				 int remainSegments = segmentsinblock - currentsegment;
				 if(remainSegments > 0)
				 {
		    		// Progress is the start offset of the next segment over the file size. For
		    		// example, block 1, segment 10, segmentsize 69, file 150000: (65535 + 690) *
		    		// 100 / 150000 = 44.
		    		progressBar.setValue((int)((currentblock * completeBlockLength + currentsegment * segmentsize)*100/fileSize));
					// Send up to WINDOW's segments or the remaining
					// Determine whether there are segments to send or if only one just should be sent.
					int N;
					// Same window rule as after Store Data Start, applied to the segments left in
					// the block.
					if(remainSegments > windowSize) N = windowSize - 1;
					else N =  remainSegments - 1;
					windowBuffer = new byte[N+1][];
					for(int i = 0; i < N; i++)
					{
						// File offset of the current segment
						int offset = (currentblock *  completeBlockLength + currentsegment * segmentsize);
						// Change the segment size if it's the last one.
						if(currentsegment == (segmentsinblock -1))
						{
							if(incompleteSegmentSize != 0)
								readBuffer = updateBuffer(incompleteSegmentSize, offset);
							else
								readBuffer = updateBuffer(segmentsize, offset);
						}
						else
							readBuffer = updateBuffer((segmentsize), offset);
						
						if(readBuffer == null) {isDone = true; return;}
						outFrame = AISGCommResp.informationFrameNonBasicSize(aDevice.getRxIframeSize(), aDevice.getAddressVal(),
								aDevice.getSequenceNumberSend(), aDevice.getSequenceNumberReceived(),
								AISGCommResp.commandStoreDataBlockSegment(currentsegment, readBuffer), false);
					    if(sendCommand(outFrame, "Store Data Block Segment"))
					    {
					    	// stop the CommTimer
					    	if(lastCmdTimer != null){ lastCmdTimer.stopChecking();}
					    	// Register the actual chunk size of data transferred.
					    	sizeacc +=  readBuffer.length;
					    	// increment the send segment number for the overall block (not just this segment)
					    	currentsegment++;
					    	windowBuffer[i] = outFrame;
					    }
					    else{isDone = true; return;}
					    try
						{
							Thread.sleep(50);
						}
						catch(Exception e)
						{
							System.out.println("couldn't sleep thread to send a segment - first segment");
							e.printStackTrace();
						}
					}
					// Send last (or first one) segment outside the for-loop, {Use P/F flag at the control byte}
					int offset = (currentblock *  completeBlockLength + currentsegment * segmentsize);
					// Change the segment size if it's the last one.
					if(currentsegment == (segmentsinblock -1))
					{
						if(incompleteSegmentSize != 0)
							readBuffer = updateBuffer(incompleteSegmentSize, offset);
						else
							readBuffer = updateBuffer(segmentsize, offset);
					}
					else
						readBuffer = updateBuffer((segmentsize), offset);
					
					if(readBuffer == null) {isDone = true; return;}
					outFrame = AISGCommResp.informationFrameNonBasicSize(aDevice.getRxIframeSize(), aDevice.getAddressVal(),
							aDevice.getSequenceNumberSend(), aDevice.getSequenceNumberReceived(),
							AISGCommResp.commandStoreDataBlockSegment(currentsegment, readBuffer), true);
					    if(sendCommand(outFrame, "Store Data Block Segment"))
					    {
					    	// Register the actual chunk size of data transferred.
					    	sizeacc +=  readBuffer.length;
					    	windowBuffer[windowBuffer.length - 1] = outFrame;
					    	// increment the send segment number for the overall block (not just this segment)
					    	currentsegment++;
					    }
					    else{isDone = true; return;}
     			} // if(remainSegments > 0) 
			    else // No segments remaining in this block - send next block start.
			    {
					// Clear windowBuffer
			    	windowBuffer = null;
				      // Go to next block
				    currentblock++;
				    // Update overall device segments remaining
			    	segments -= segmentsinblock;
				    // Determine whether the next block will be read and sent or the transfer should be terminated
			    	if((blocks - currentblock) > 0)
			    	{
			    		progressBar.setValue((int)((currentblock * completeBlockLength)*100/fileSize));
			    		boolean emptyBlock = false;
				    	currentsegment = 0;
						// Determine the length of the next block
			    		if(currentblock == (blocks - 1))
				    		{if(incompleteBlockSize != 0) blocklength = incompleteBlockSize; else blocklength = completeBlockLength;}
						else blocklength = completeBlockLength;
						// Determine the segments for next block
						segmentsinblock = blocklength/segmentsize;
						// Check if there is a dangler and add another segment to send
						incompleteSegmentSize = blocklength%segmentsize;
						// Rounded up as for the first block. A zero-length block leaves
						// segmentsinblock at 0, and the transfer goes straight to Download End.
						if(incompleteSegmentSize != 0) segmentsinblock++;
						// Determine if this is an empty block
						if(segmentsinblock == 0) emptyBlock = true;
						// An empty block ends the download
						if(emptyBlock == false)
						{
							// Send Store data start with the block length
						    outFrame = AISGCommResp.informationFrame(aDevice.getAddressVal(),
						    						aDevice.getSequenceNumberSend(), aDevice.getSequenceNumberReceived(),
						    							AISGCommResp.commandStoreDataStart(currentblock, blocklength), true);
						    if(!sendCommand(outFrame, "Store Data Start")) isDone = true;
						}
						else
						{
						    outFrame = AISGCommResp.informationFrame(aDevice.getAddressVal(),
						    						aDevice.getSequenceNumberSend(), aDevice.getSequenceNumberReceived(),
						    									AISGCommResp.commandDownloadEnd(), true);
						    if(!sendCommand(outFrame, "Download End")) isDone = true;
						}
			    	}
			    	else // Transfer should end
			    	{
			    		// Every block has been acknowledged.
			    		progressBar.setValue(100);
					    outFrame = AISGCommResp.informationFrame(aDevice.getAddressVal(),
					    						aDevice.getSequenceNumberSend(), aDevice.getSequenceNumberReceived(),
					    									AISGCommResp.commandDownloadEnd(), true);
					    if(!sendCommand(outFrame, "Download End")) isDone = true;
			    	}
			    }// End else section of Store data block - no segments remaining in block
			 } // if returnSoftDownloadFrame == STOREDATABLOCKACCEPTED
			else if(returnSoftDownloadFrame == ENDACCEPTED)
			{
				// Download End accepted, so the device is told to reset its software.
				outFrame = AISGCommResp.informationFrame(aDevice.getAddressVal(),
						aDevice.getSequenceNumberSend(), aDevice.getSequenceNumberReceived(),
							AISGCommResp.commandReset(), true);
			    if(!sendCommand(outFrame, "Reset Software")) isDone = true;
			} // end returnSoftDownloadFrame == ENDACCEPTED
			else if(returnSoftDownloadFrame == RESETRECEIVED)
			{
				historyCmd.updateFrameHistoryMsg("Address "+(inputBytes[0] & 0xFF)+" acknowledged RESET");
				// Receive Not Ready is sent directly, so the send number is not advanced and no
				// timer is started. The device's default transfer parameters are restored
				// afterwards.
				outFrame = AISGCommResp.receiveNotReady(aDevice.getAddressVal(), aDevice.getSequenceNumberReceived());
				connection.sendFrame(outFrame);
				historyCmd.updateFrameHistory(outFrame);
				aDevice.resetSoftwareProcedure();
				historyCmd.updateFrameHistoryMsg("Restoring default transfer parameters for Address "+aDevice.getAddressVal());
				aDevice.setTxIframeSize(AISGCommResp.BASICIFRAMESIZE);
				aDevice.setRxIframeSize(AISGCommResp.BASICIFRAMESIZE);
				aDevice.setTxWindowSize(1);
				aDevice.setRxWindowSize(1);
				AISGGUI.updateTransferParameterFields(aDevice);
				downloadLabel.setText("Download finished, device has been reset.");
				isDone = true;
			}
			else if(returnSoftDownloadFrame == ERRORSRECEIVED)
			{
				// The device encountered an error while executing the command.
				// Errors are assigned to device object and logged at entry processing level.
				AISGGUI.listDevErrorsButton.setBackground(new Color(0x990000));
				downloadLabel.setText("Process Stopped, Errors received.");
				downloadLabel.setForeground(AISGGUI.RED);
				isDone = true;
			}
			// Acknowledge the alarm with Receive Ready while a command is pending
			else if(returnSoftDownloadFrame == ALARMRECEIVED)
			{
				outFrame = AISGCommResp.receiveReady(aDevice.getAddressVal(), aDevice.getSequenceNumberReceived());
				if(connection != null)
				{
					if(connection.isOpen())
					{
						if(lastCmdSent != null)
						{
							connection.sendFrame(outFrame);
							historyCmd.updateFrameHistory(outFrame);
						}
					}
				}
			}
			else if(returnSoftDownloadFrame == DELAYRESPONSE)
			{
				// The 500 ms sleep holds the class lock, so other port input waits. lastCmdSent is
				// checked again after the sleep because cancelProcedure can clear it in the
				// meantime.
				long waitTime = 500; // wait time in miliseconds before response is sent
				// send Receive Ready frame to start processing again
				if(lastCmdSent != null)
				{
					outFrame = AISGCommResp.receiveReady(aDevice.getAddressVal(), aDevice.getSequenceNumberReceived());
					try {
						Thread.sleep(waitTime);
						}
					catch (InterruptedException e) {
						System.out.println("Occured in sleep thread on drivenbyportinput of download, delayresponse case");
						e.printStackTrace();}
					if(connection != null)
					{
						if(connection.isOpen())
						{
							if(lastCmdSent != null)
							{
								connection.sendFrame(outFrame);
								historyCmd.updateFrameHistory(outFrame);
							}
						}
					}
				}
			}
			else if(returnSoftDownloadFrame == DMRECEIVED)
			{
				isDone = true;
			}
			else if(returnSoftDownloadFrame ==  ABORT)
			{
				
				isDone = true;
			}
			else if(returnSoftDownloadFrame == RETRANSMISSION)
			{
				windowBackToNr();	
			}
			else if(returnSoftDownloadFrame== NEGATIVEACK)
			{
				isDone = true;
			}
		} // if FCSProcess.fcsRx(inputBytes)
		else
		    {
			historyRsp.updateFrameHistoryMsg("Invalid Frame!");
			downloadLabel.setText("Checksum failed!");
		   	isDone = true;
		    }

	} // drivenByPortInput()
	
/**
 * Resends the current window, starting with the stored frame whose control bits 1-3 equal the send
 * sequence number. The caller has already reset that number to the one the device asked for. Each
 * frame's control byte is rewritten in place with the current send and receive numbers and its own
 * poll/final bit, and its FCS computed again, before sendCommand sends it. Because sendCommand
 * advances the send number after each frame, the resent frames carry consecutive numbers. If no stored frame matches, nothing is resent. The buffer is
 * cleared afterwards, so a later request for the same window finds no buffer.
 */
private static void windowBackToNr()
{
	if(windowBuffer != null)
	{
		int sendpointer = -1;
		// Find position in window buffer matching the current send sequence number
		for(int i = 0; i < windowBuffer.length; i++)
		{
			byte bufferedNs = (byte) (((windowBuffer[i][1] >> 1) & 0x7) );
			if(bufferedNs ==  (aDevice.getSequenceNumberSend()))
			{
				sendpointer = i;
				break;
			}
		}
		if(sendpointer != -1)
		{	
			// Fix control byte of all window frames before flushing
			for(int i = sendpointer; i < windowBuffer.length-1; i++)
			{
				byte fixedControl = (byte) ((aDevice.getSequenceNumberSend() << 1) & 0xE);
				fixedControl |= (aDevice.getSequenceNumberReceived() << 5) & 0xE0;
				fixedControl &= 0xEF; // Erase P/F bit - P = 0
				fixedControl |= (windowBuffer[i][1]) & 0x10; // restore from buffer content
				windowBuffer[i][1] = fixedControl;
				windowBuffer[i] = FCSProcess.fcsTx(AISGCommResp.trimByteArray(windowBuffer[i], windowBuffer[i].length - 2));
				if(sendCommand(windowBuffer[i], "Store Data Block Segment"))
			    {
			    	// stop the CommTimer
			    	if(lastCmdTimer != null){ lastCmdTimer.stopChecking();}
			    }
			    else{isDone = true; return;}
				try
				{
					Thread.sleep(50);
				}
				catch(Exception e)
				{
					System.out.println("couldn't sleep thread to resend a segment - first segment");
					e.printStackTrace();
				}
			}
			// Fix control byte and Send last (or first one) segment outside the for-loop
			byte fixedControl = (byte) ((aDevice.getSequenceNumberSend() << 1) & 0xE);
			fixedControl |= (aDevice.getSequenceNumberReceived() << 5) & 0xE0;
			fixedControl &= 0xEF; // P/F = 0
			fixedControl |= (windowBuffer[windowBuffer.length - 1][1]) & 0x10; // restore from buffer content
			windowBuffer[windowBuffer.length - 1][1] = fixedControl;
			windowBuffer[windowBuffer.length - 1] = FCSProcess.fcsTx(AISGCommResp.trimByteArray(windowBuffer[windowBuffer.length - 1], windowBuffer[windowBuffer.length - 1].length - 2));
			if(!sendCommand(windowBuffer[windowBuffer.length - 1], "Store Data Block Segment"))
		    {isDone = true; return;}
		} // if(sendpointer != -1)
		windowBuffer = null;
		} // if(windowBuffer != null)
	
}
	
	
// Error processing for command fail returned errors. Variable length
private static int processErrorStatus(Device aDevice, byte[] inbuffer)
{
	// Each of the three helpers skips a different number of leading bytes: 1 from byte 7, 3 from
	// byte 9, or 2 from byte 8. The length is clamped to the frame, so the copy stays in bounds.
	// An empty result is logged as "No errors".
	int errorDataLength = inbuffer[4] & 0xFF;
	errorDataLength--; // remove lead command byte from the count
	int readPointer = 7; // init the array with x bytes of the error status frame
	errorDataLength = boundedLength(errorDataLength, inbuffer, readPointer);
	byte[] aByteArray = new byte[errorDataLength];
	System.arraycopy(inbuffer, readPointer, aByteArray, 0, errorDataLength);
	aDevice.setErrors(aByteArray);
	String logEntry = ""+errorDateFormat.format(new Date())+" "+lastCmdSent+" return codes:\n";
	if(errorDataLength == 0) aDevice.addEntryErrorLog(logEntry+"No errors");
	else aDevice.addEntryErrorLog(logEntry+aDevice.getErrorsText());
	return ERRORSRECEIVED;
}

// Error processing for command fail, returned error code in case of block fail. Variable length
private static int processErrorStatusBlockFail(Device aDevice, byte[] inbuffer)
{
	int errorDataLength = inbuffer[4] & 0xFF;
	errorDataLength -= 3;
	int readPointer = 9; // init the array with x bytes of the error status frame
	errorDataLength = boundedLength(errorDataLength, inbuffer, readPointer);
	byte[] aByteArray = new byte[errorDataLength];
	System.arraycopy(inbuffer, readPointer, aByteArray, 0, errorDataLength);
	aDevice.setErrors(aByteArray);
	String logEntry = ""+errorDateFormat.format(new Date())+" "+lastCmdSent+" return codes:\n";
	if(errorDataLength == 0) aDevice.addEntryErrorLog(logEntry+"No errors");
	else aDevice.addEntryErrorLog(logEntry+aDevice.getErrorsText());
	return ERRORSRECEIVED;
}

// Error processing for command fail, returned error code in case of segment fail. Variable length
private static int processErrorStatusSegmentFail(Device aDevice, byte[] inbuffer)
{
	int errorDataLength = inbuffer[4] & 0xFF;
	errorDataLength -= 2;
	int readPointer = 8; // init the array with x bytes of the error status frame
	errorDataLength = boundedLength(errorDataLength, inbuffer, readPointer);
	byte[] aByteArray = new byte[errorDataLength];
	System.arraycopy(inbuffer, readPointer, aByteArray, 0, errorDataLength);
	aDevice.setErrors(aByteArray);
	String logEntry = ""+errorDateFormat.format(new Date())+" "+lastCmdSent+" return codes:\n";
	if(errorDataLength == 0) aDevice.addEntryErrorLog(logEntry+"No errors");
	else aDevice.addEntryErrorLog(logEntry+aDevice.getErrorsText());
	return ERRORSRECEIVED;
}

/*
 * Utility function that takes a byte array as a parameter and returns an integer that signals the type of response received.
 */
public static int processSoftDownloadFrame(byte []frame)
    {
		byte NR, NS;
		boolean isPollFinal = false;
		boolean isIdenticalControlByte = true;
		int result = 0;
		// FRMR is recognised by its whole control byte. The lowest set bit of the condition nibble
		// in byte 4 picks the message, and every case aborts. The timer and lastCmdSent are
		// cleared here because the poll/final handling below covers only I-frames.
		if(frame[1] == AISGCommResp.FRMR) // FRMR received
			{
			aDevice.setComStatus(false); // flag the device as disconnected internally
			int frmrCondition = frame[4]&0xF;
			if(((frmrCondition & 0x1) == 0x1) || ((frmrCondition & 0x2) == 0x2))
				{
				downloadLabel.setText("Fail! Invalid Info Field in command "+lastCmdSent);
				historyCmd.updateFrameHistoryMsg("Fail! Invalid Info Field in command "+lastCmdSent);
				result = ABORT;
				}
			else if(((frmrCondition & 0x4) == 0x4))
				{
				downloadLabel.setText("Fail! Invalid Size in Info Field of command "+lastCmdSent);
				historyCmd.updateFrameHistoryMsg("Fail! Invalid Size in Info Field of command "+lastCmdSent);				
				result = ABORT;
				}
			else if(((frmrCondition & 0x8) == 0x8))
				{
				downloadLabel.setText("Fail! Invalid sequence numbering "+lastCmdSent);
				historyCmd.updateFrameHistoryMsg("Fail! Invalid sequence numbering "+lastCmdSent);				
				result = ABORT;
				}
			else
				{
				downloadLabel.setText("Fail! Rejection of command "+lastCmdSent);
				historyCmd.updateFrameHistoryMsg("Fail! Rejection of command "+lastCmdSent);				
				result = ABORT;
				}
			if(lastCmdTimer != null){ lastCmdTimer.stopChecking();}
			lastCmdSent = null;
			}
		else if((frame[1] & 0x1) == 0) // I-Frame
			{// I-Frame
			if((frame[1] & 0x10) == 0x10) isPollFinal = true;
			else isPollFinal = false;
			NS = (byte)((frame[1]>>1) & 0x7);
			NR = (byte)((frame[1]>>5) & 0x7);
			// Bits 1-3 of a received I-frame are compared with the device's receive sequence
			// number, and bits 5-7 with its send sequence number. Both fields are 3 bits wide. The
			// receive number advances only for an in-sequence frame; an out-of-sequence frame
			// aborts the download.
			if(NS == aDevice.getSequenceNumberReceived())
				{
				if(NR ==  aDevice.getSequenceNumberSend()) isIdenticalControlByte = true;
				else
					{
					aDevice.setSequenceNumberSend(NR);
					if(windowBuffer != null) isIdenticalControlByte = false;
					}
				aDevice.incrementSequenceNumberReceived(); 
				// Download start response received
				if(frame[3] == AISGCommResp.DOWNLOADSTART)
				{
					// Byte 3 holds the command code and byte 6 the result code, where 0 means
					// accepted. Any other result goes to an error-status helper.
					if(frame[6] == 0) result = STARTACCEPTED;
					else result = processErrorStatus(aDevice, frame);
				} // Storedata response received
				else if(frame[3] == AISGCommResp.STOREDATASTART)
				{
					// check the result code
					if(frame[6] == 0)
						{
						int block;
						// Block number, little-endian in bytes 7 and 8; for example, 0x05 then
						// 0x01 gives 261.
						block = (frame[8] &0xFF)<<8 | (frame[7]&0xFF);
						historyCmd.updateFrameHistoryMsg("Address "+aDevice.getAddressVal()+" acknowledged up to block number "+block);
						result = STOREDATASTARTACCEPTED;
						}
					else // result code tells error
						{
						int block;
						block = (frame[8] &0xFF)<<8 | (frame[7]&0xFF);
						historyCmd.updateFrameHistoryMsg("Address "+aDevice.getAddressVal()+" rejected block number "+block);
						downloadLabel.setText("Fail! Block number "+block+" was rejected");
						result = processErrorStatusBlockFail(aDevice, frame); // Error status block fail
					   	}
				} // Store Data Block Segment response received
				else if(frame[3] == AISGCommResp.STOREDATABLOCKSEGMENT)
				{
					// check the result code, get the segment number
					int segment;
					if(frame[6] == 0)
						{
						segment = (frame[7] &0xFF);
						historyCmd.updateFrameHistoryMsg("Address "+aDevice.getAddressVal()+" acknowledged up to segment number "+segment);
						result = STOREDATABLOCKACCEPTED;
						}
					else // declare negative response and back to idle
						{
						segment = (frame[7]&0xFF);
						historyCmd.updateFrameHistoryMsg("Address "+aDevice.getAddressVal()+" rejected segment number "+segment+" in block "+currentblock);
						downloadLabel.setText("Fail! Segment no. "+segment+" in block "+currentblock+" was rejected");
						// Error status segment fail
						result = processErrorStatusSegmentFail(aDevice, frame);
					   	}
				} // Download end response received
				else if(frame[3] == AISGCommResp.DOWNLOADEND)
					{
					if(frame[6] == 0)
						{
						result = ENDACCEPTED;
						}
					else result = processErrorStatus(aDevice, frame); // Error status related to command download end
					  		
					} // Download reset response received
				else if(frame[3] == AISGCommResp.RESETSOFTWARE)
					{
					if(frame[6] == 0)
						{
						aDevice.setEnabledStatus(false); // Enabled set false when software is reset
						aDevice.setComStatus(false); // hardcode device as disconnected
						result = RESETRECEIVED;
						}
					else result = processErrorStatus(aDevice, frame); // Error status related to command reset software
					  		
					} // Alarm received
				else if(frame[3] == 0x07)
					{
					// Alarm data starts at byte 6 and its length byte is clamped to the frame. It
					// is read as (code, state) pairs: state 0 removes the error and any other
					// value inserts it. An odd trailing byte is ignored.
					byte[] arrayOfErrors = new byte[boundedLength(frame[4] & 0xFF, frame, 6)];
					System.arraycopy(frame, 6, arrayOfErrors, 0, arrayOfErrors.length);
					aDevice.appendToAlarmLog(arrayOfErrors);
					for(int i = 0; i + 1 < arrayOfErrors. length; i+=2)
					{
						if(arrayOfErrors[i+1]== (byte)0x00)
							aDevice.removeError(arrayOfErrors[i]);
						else
							aDevice.insertError(arrayOfErrors[i]);
					}
					result = ALARMRECEIVED;
					}
				else // Command not recognized
					{
					aDevice.setComStatus(false); // hardcode device as disconnected
					progressBar.setValue(0);
					downloadLabel.setText("Fail! Invalid response to command "+lastCmdSent);
					historyCmd.updateFrameHistoryMsg("Fail! Invalid response to command "+lastCmdSent);
					result = ABORT;
					}
				}
			else // Frame was out of sequence
				{
				aDevice.setComStatus(false); // hardcode device as disconnected
				progressBar.setValue(0);
				downloadLabel.setText("Fail! Frame out of sequence "+lastCmdSent);
				historyCmd.updateFrameHistoryMsg("Fail! Frame out of sequence "+lastCmdSent);
				result = ABORT;
				}
			// Retransmission overrides the result decoded from the frame. It applies only when
			// poll/final is set and bits 5-7 disagreed with the send sequence number while a
			// window was buffered. The send number was already reset to that value above, and
			// windowBackToNr relies on this.
			if(!isIdenticalControlByte && isPollFinal)
				{
					// device asks for an earlier frame: restore send sequence and resend the window
					historyCmd.updateFrameHistoryMsg("Retransmission: Device requested layer 2 frame: "+NR+", "+
						aDevice.getSequenceNumberSend() + " is the current sent variable in primary. Restoring " +
						"send sequence.");
					result = RETRANSMISSION;
				}
			// A frame with poll/final set completes the pending command, so its timer is stopped
			// and lastCmdSent cleared. Alarms are excluded so the command stays pending, because
			// the alarm handler answers with Receive Ready only while lastCmdSent is set. The
			// error-status helpers log lastCmdSent, so they must run before this point.
			if(isPollFinal && (result != ALARMRECEIVED)) // Last I-Frame of the response
				{
				if(lastCmdTimer != null){ lastCmdTimer.stopChecking();}
				lastCmdSent = null;
				}
			} // I-Frame received
		else if(frame[1] == AISGCommResp.DM)
			{// DM
			aDevice.setComStatus(false); // hardcode device as disconnected
			progressBar.setValue(0);
			downloadLabel.setText("Fail! "+lastCmdSent+", device is disconnected");
			historyCmd.updateFrameHistoryMsg("Fail! "+lastCmdSent+", device is disconnected");
			result = ABORT;
			if(lastCmdTimer != null){ lastCmdTimer.stopChecking();}
			lastCmdSent = null;
			}						
		else if((frame[1]&0x1F) == 0x11)
			{// RNR
			// Bits 5-7 are compared with the send sequence number, and on a mismatch the send
			// number takes that value. A match means the device is only busy. A mismatch with a
			// buffered window leads to retransmission; without one, the download ends. The pending
			// command and its timer are left in place.
			isIdenticalControlByte = true;
			NR = (byte)((frame[1]>>5) & 0x7);
			if(NR !=  aDevice.getSequenceNumberSend()) 
				{
				isIdenticalControlByte = false;
				aDevice.setSequenceNumberSend(NR);
				}
			if(isIdenticalControlByte)
				{
					result = DELAYRESPONSE;
				}
			else // only in case sequenced invalid
				{
					if(windowBuffer != null)
					{
					isIdenticalControlByte = false;
					historyCmd.updateFrameHistoryMsg("Retransmission: Device requested layer 2 frame: "+NR+", "+
						aDevice.getSequenceNumberSend() + " is the current sent variable in primary. Restoring " +
						"send sequence.");
					result = RETRANSMISSION;
					}
					else
						result = NEGATIVEACK;
				}
			}
		else if((frame[1]&0x1F) == 0x15)
			{// REJ
			// Same decision as for RNR, but the send number is reset only on a mismatch.
			isIdenticalControlByte = true;
			NR = (byte)((frame[1]>>5) & 0x7);
			if(NR !=  aDevice.getSequenceNumberSend()) 
				{
				isIdenticalControlByte = false;
				}
			if(isIdenticalControlByte)
				{
				result =  DELAYRESPONSE;
				}
			else // only in case sequenced invalid
				{
				aDevice.setSequenceNumberSend(NR);// Resend I-Frame with NR
				if(windowBuffer != null)
				{
					isIdenticalControlByte = false;
					historyCmd.updateFrameHistoryMsg("Retransmission: Device requested layer 2 frame: "+NR+", "+
						aDevice.getSequenceNumberSend() + " is the current sent variable in primary. Restoring " +
						"send sequence.");
					result = RETRANSMISSION;
					}
				else
					result = NEGATIVEACK;
				}
			}
		else // Invalid response
			{
			aDevice.setComStatus(false); // hardcode device as disconnected
			progressBar.setValue(0);
			downloadLabel.setText("Fail! Invalid response to "+lastCmdSent);
			historyCmd.updateFrameHistoryMsg("Fail! Invalid response to "+lastCmdSent);
			result = ABORT;
			}
		return result;
    }
	
// Limits a length read from a frame to the bytes available after offset
private static int boundedLength(int length, byte[] buffer, int offset)
{
	// Never negative, and never past the end of buffer. For example, a 12-byte buffer with length
	// 10 at offset 7 gives 5.
	return Math.max(0, Math.min(length, buffer.length - offset));
}

/**
 * True only for equal lengths and equal bytes; a null argument throws NullPointerException.
 */
private static boolean arrayEquals(byte[] array1, byte[] array2)
{
	boolean result = true;
	if(array1.length == array2.length)
	{
		for(int i = 0; i < array1.length; i++)
		{
			if(array1[i] != array2[i]) return false;
		}
	}
	else
		result = false;
	return result;
}

}// END OF SOFTDOWNLOADPROCESS CLASS
