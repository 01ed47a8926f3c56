/**
 * Class that generates thread that lets a command handler sleep and wake up to remove the downloading status from the response list
 */


public class SoftDownloadCommTimer extends Thread {
	/** Flag keeping timer alive */
	private volatile boolean keepChecking;
	/** Timer value for thread sleeping */
	private long timerValue;
	/** String containing downloading command that should be removed from response list */
	private String cmd;


/**
 * Constructor getting timeout to use and starts thread for timing command response
 * @param timerValue time to wait before the waiting command is removed
 * @param cmd downloading command being timed
 */    	
	public SoftDownloadCommTimer(long timerValue, String cmd) {
		this.timerValue = timerValue;
		keepChecking = true;
		this.cmd = cmd;
		// The timer runs from construction. The loop body runs once, because either path ends with
		// keepChecking false.
		start();
	}

    /**
 * Thread task, sleeps up until timeout is reached, if not stopped before removes the waiting command
 */
	public void run() {
		while (keepChecking) { 
			try {
				// stopChecking does not interrupt this sleep, so the thread lives for the full
				// timerValue even after being stopped.
				Thread.sleep(timerValue);
			}
			catch (InterruptedException i) {
				System.out.println ("Could not sleep commandtimer in softdownload Thread");
				i.printStackTrace();
			}
            // The check comes after the sleep, so stopping during the sleep prevents the waiting
            // command from being removed.
            if (keepChecking) { // Means timer was not stopped before timeout
				SoftDownloadProcess.removeWaitingCommand();
            	keepChecking = false;
            }
		}
	}

	/**
	 * Stops timer before it removes the waiting command
	 */
	public void stopChecking() {
		keepChecking = false;
	}
}
