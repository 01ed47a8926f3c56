import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Save the history to a file
 *
 */
public class FrameHistory
{

	/**
	 * Number of stored lines
	 */
	private int noLines;

	/**
	 * Our historical buffer where information is kept in String format prior to flushing to disk!
	 */
	private String bufferHistory;

	/**
	 * file name where we're sending information to store
	 */
	private String logFileName;

	/*
	 * Format for representing dates and times.
	 */
	private DateFormat logEntryFormat;

	/**
	 * Class for maintaining a History of information
	 */
	public FrameHistory()
	{
		// SimpleDateFormat is not thread-safe. The synchronized update methods limit this shared
		// instance to one thread at a time.
		logEntryFormat = new SimpleDateFormat(" EEE MMM dd yyyy HH:mm:ss.SSS z ");
		logFileName = "C:\\temp\\logFile.log";
		noLines = 0;
		bufferHistory = "";
	}

	public FrameHistory(String logToFile)
	{
		logEntryFormat = new SimpleDateFormat(" EEE MMM dd yyyy HH:mm:ss.SSS z ");
		logFileName = logToFile;
		noLines = 0;
		bufferHistory = "";
	}

	/**
	 * Sets the file where buffers are stored
	 *@param newLogFileName a new name for the file
	 */
	public void setLogFileName(String newLogFileName)
	{
		logFileName = newLogFileName;
	}

	/**
	 * Gets the filename being used for storing buffers
	 *@return name of file used for storing buffer
	 */
	public String getLogFileName()
	{
		return logFileName;
	}

	/**
	 * updateFrameHistory Adds a frame to the history
	 * @see FrameHistory
	 * @param frame Frame Updated to History, added to historical; it gets timestamped and stored in buffer
	 */
	public synchronized void updateFrameHistory(byte frame[])
	{
		String updateToHistory = "[" + logEntryFormat.format(new Date()) + "] - ";
		updateToHistory = updateToHistory + (AISGCommResp.displayByteArrayTxtArea(frame)) + "\n";
		bufferHistory = bufferHistory.concat(updateToHistory);
		// Each entry is appended to the file at once, so between calls the memory buffer holds at
		// most one entry.
		storeLog();
		// storeLog resets the count first, so the count reads 1 after any update.
		noLines++;
	}

	/**
	 * updateFrameHistoryMsg Adds a string message to history.
	 * We timestamp the String and add its information to history
	 * @see FrameHistory
	 * @param message String Message to show on model
	 */
	public synchronized void updateFrameHistoryMsg(String message)
	{
		String updateToHistory = "[" + logEntryFormat.format(new Date()) + "] - ";
		updateToHistory = updateToHistory + message + "\n";
		bufferHistory = bufferHistory.concat(updateToHistory);
		storeLog();
		noLines++;
	}

	/**
	 * Provides with number of lines currently managed on the historical model
	 *@return number of lines stored on model
	 */
	public int getNoLines()
	{
		return noLines;
	}

	/**
	 * Provides frameHistory currently held on model box
	 */
	public synchronized String getBufferHistory()
	{
		// Usually empty, since every update flushes and clears the buffer.
		return bufferHistory;
	}

	/**
	 * StoreLog Writes memory buffer Content to Log file and clears the Log structures
	 *
	 */
	public synchronized void storeLog()
	{
		// Opened in append mode, so entries from earlier flushes and earlier runs are kept.
		try (FileWriter output = new FileWriter(logFileName, true))
		{
			output.write(bufferHistory);



		}
		catch (IOException ex)
		{ System.out.println("Problem opening log file " + logFileName);
		ex.printStackTrace();
		}

		// Cleared even when the write failed, so an entry that could not be written is dropped.
		bufferHistory = "";
		noLines = 0;
	}
}
