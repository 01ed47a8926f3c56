/**
 * Class that generates thread that lets sleep and wake up to reset serial port reception in SoftDownloadSerialConnection
 */


public class SoftDownloadFrameTimer extends Thread {
	/** Flag keeping timer alive */
	private volatile boolean keepChecking;
	/** Timer value for thread sleeping */
	private long timerValue;

/**
 * Constructor getting timeout to use and starts thread for timing frame reception
 * @param timerValue time to wait for a complete frame
 */    	
	public SoftDownloadFrameTimer(long timerValue) {
		this.timerValue = timerValue;
		keepChecking = true;
		// The timer runs from construction and acts at most once after a single sleep of
		// timerValue.
		start();
	}

    /**
 * Thread task, sleeps up until timeout after frame start flag received is reached, if no frame end flag received resets reception
 */
	public void run() {
		while (keepChecking) { 
			try {
				// stopChecking does not cut this sleep short, so the thread always lives for the
				// full timerValue.
				Thread.sleep(timerValue);
			}
			catch (InterruptedException i) {
				System.out.println ("Could not sleep FrameTimer Thread");
				i.printStackTrace();
			}
            // A stop called during the sleep prevents the reset. The reset only happens when no
            // end flag came in time.
            if (keepChecking) { // Means it did not finish receiving properly
				SoftDownloadSerialConnection.resetReception();
            	System.out.println("Incomplete frame received, possible collision...");
            	keepChecking = false;
            }
		}
	}

	/**
	 * Stop timeout from causing dislplay messages and incorrect resets on serial connection, called when full frame received properly
	 */
	public void stopChecking() {
		keepChecking = false;
	}
}
