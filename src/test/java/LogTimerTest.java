/*
 * Checks that LogTimer writes the day's sent and received logs into the log folder and deletes
 * only files older than its weekly age. It also checks that the timer thread keeps running when
 * that folder is gone.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/**
 * The start's logs: LogTimer writes the day's logs under logFiles/ and removes files older than a
 * week.
 */
public class LogTimerTest {

	@Test
	public void logsLandInLogFilesAndOldFilesAreRemoved() throws Exception {
		File folder = new File(AISGGUI.LOGFOLDER);
		folder.mkdirs();
		File old = new File(folder, "LogTimerTest_old.log");
		old.createNewFile();
		// Backdating one minute past WEEKLY makes this file old enough to delete, while the
		// untouched recent file must stay.
		old.setLastModified(System.currentTimeMillis() - LogTimer.WEEKLY - 60000);
		File recent = new File(folder, "LogTimerTest_recent.log");
		recent.createNewFile();

		LogTimer timer = new LogTimer("LogTimerTest");
		AISGGUI.cmdHistory.updateFrameHistory(new byte[] {1, 2});
		AISGGUI.responseHistory.updateFrameHistoryMsg("answer");
		// The pause gives the timer thread time to write and clean up before it is stopped.
		Thread.sleep(500);
		timer.stopChecking();

		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertTrue(new File(folder, "LogTimerTest_SentCmds_" + day + ".log").exists());
		assertTrue(new File(folder, "LogTimerTest_RcvdCmds_" + day + ".log").exists());
		assertFalse(old.exists());
		assertTrue(recent.exists());
		recent.delete();
	}

	@Test
	public void timerGoesOnWithoutItsFolder() throws Exception {
		File folder = new File(AISGGUI.LOGFOLDER), moved = new File("target/logFiles-moved");
		folder.mkdirs();
		assertTrue(folder.renameTo(moved));
		try {
			LogTimer timer = new LogTimer("LogTimerTest");
			Thread.sleep(500);
			assertTrue(timer.isAlive());
			timer.stopChecking();
		}
		finally {
			// Renaming the folder back in finally restores it even when the assertion fails.
			moved.renameTo(folder);
		}
	}
}
