import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class refreshes history files at midnight everyday
 * @see FrameHistory
 */
public class LogTimer 
extends Thread
{
	
	/**
	 * One Week time used for maintenance tasks
	 */
	public static final long WEEKLY=604800000;
	
	/**
	 * Path where files will be stored!
	 */
	private static final String LOGPATH=AISGGUI.LOGFOLDER+File.separator;
	
	/** 
	 * Keeps the timer for maintenance tasks running
	 */
	private boolean keepChecking;
	
	/*
	 * Format for representing dates in file names.
	 */
	private DateFormat fileDateFormat;
	
	/*
	 * Used for timing. Format for representing the time of day
	 */
	private DateFormat timeFormat;
	
	/**
	 * So that much log files have a unique header
	 */
	private String logName;
	
	/**
	 * Class constructor
	 * @param logName	Tells name that will be assigned to the file which names will be related to the current log info being saved	 
	 */
	public LogTimer(String logName)
	{
		// Each day's files are named logName plus _SentCmds_ or _RcvdCmds_ plus the yyyyMMdd date,
		// so each day writes to its own pair of files.
		fileDateFormat= new SimpleDateFormat("yyyyMMdd");
		timeFormat= new SimpleDateFormat("HHmm");
		keepChecking=true;
		this.logName=logName;
		//Starting logs
		AISGGUI.cmdHistory=new FrameHistory(LOGPATH + this.logName + "_SentCmds_"+fileDateFormat.format(new Date())+".log");
		AISGGUI.responseHistory=new FrameHistory(LOGPATH + this.logName + "_RcvdCmds_"+fileDateFormat.format(new Date())+".log");
		// Started only after both shared histories exist, since run writes to them.
		start();
	}
	
	/**
	 * Does a maintainance once and wake it about midnight everyday
	 * We check time every minute and once we see it's midnight then we establish UI "maintanance..." 
	 * Switch to log files named after the new date.
	 * Then, we make a maintenance task on the logFiles directory. Maintenance task consists in removing log files older than one week 
	 */
	public void run()
	{
		//auto-maintainance execution
		maintenanceTask();
		// Checked once a minute. HHmm reads "0000" only during the first minute after midnight, so
		// one check per night normally matches. Polling is held while the files are switched and
		// swept.
		while (keepChecking==true)	
		{
			try
			{
				//wait for one 60000 milliseconds
				Thread.sleep(60000);
			}
			catch (InterruptedException exInterrupt)
			{
				System.out.println("Could not sleep FrameTimer Thread");
			}
			
			//midnight has just come by...
			if (timeFormat.format(new Date()).equals("0000"))
			{
				//holdPollingUsr temporarily
				AISGGUI.holdPolling(true);
				
				//update UI
				AISGGUI.cmdHistory.updateFrameHistoryMsg("Device Polling on hold... maintainance is being executed");								
				AISGGUI.responseHistory.updateFrameHistoryMsg("Device Polling on hold... maintainance is being executed");				
				
				//expel the content from also buffered history content 
				AISGGUI.cmdHistory.storeLog();
				// Both buffers are flushed before the names change, so any remaining text goes to
				// the previous day's files.
				AISGGUI.responseHistory.storeLog();
				
				//Add Date to log name available 
				AISGGUI.cmdHistory.setLogFileName(LOGPATH + logName + "_SentCmds_"+fileDateFormat.format(new Date())+".log");
				// The date is read again after midnight, so the new names carry the new day.
				AISGGUI.responseHistory.setLogFileName(LOGPATH + logName + "_RcvdCmds_"+fileDateFormat.format(new Date())+".log");													
				
				//execute log maintainance
				maintenanceTask();
				
				//UI notify that we're done
				AISGGUI.cmdHistory.updateFrameHistoryMsg("Polling restarted... maintainance finished");
				AISGGUI.responseHistory.updateFrameHistoryMsg("Polling restarted... maintainance finished");																			
								
				//Oh yeah, let's resume Polling!
				AISGGUI.holdPolling(false);
			}
		}
	}
	
	/**
	 * sweeps the logFiles directory and removes files which haven't been modified for the past week
	 */
	private void maintenanceTask()
	{
		File fileTmp;
		File dir;
		String[] children;
		try
		{
			// Every entry in this directory whose last change is at least WEEKLY old
			// (7*24*60*60*1000 = 604800000 ms) is deleted, not only files written by this program.
			dir=new File(LOGPATH);
			//get every entry of the directory, null when it can't be listed
			children = dir.list();
			
			//sweep the logFiles directory and remove any file which haven't been modified for the past week
			for (int index=0; children!=null && index<children.length;index++)
			{
				// A file that cannot be deleted is printed and skipped; the sweep goes on with the
				// next entry.
				fileTmp=new File(dir.getPath(),children[index]);
				//Has one week not been by? then delete the file
				if ( (new Date().getTime()-fileTmp.lastModified())>=WEEKLY)
				{
					//delete the file
					if (fileTmp.delete()==false)
						//could not delete file
						System.out.println("Could not delete file" + fileTmp.getCanonicalPath());
				}				
			}					
		}
		catch (IOException ex)
		{
			System.out.println("Exception in LogTimer MaintenanceTask");
			ex.printStackTrace();
		}
	}
	
	public void stopChecking()
	{
		keepChecking=false;
	}
}
