/**
 * This class is a timer to be kept when the beginning of a bunch of bytes has been detected.
 * This class will time-out after (frame length + 4) * 2.0 * 10 bit times at 9600 baud
 * this thing depends on receiving data
 */
public class FrameTimer
extends Thread
{
    /**
     * true if its still reading bytes from ComPort
     */
    private volatile boolean keepChecking;

    /**
     * time to wait in ms
     */
    private long waitTime;

    /**
     * Class constructor
     * @param frameLength Maximum allowed frame length possible for AISG reception, keeps timer rolling until time-out a whole frame is formed
     */
    public FrameTimer(int frameLength)
    {
	// The wait is cut to whole milliseconds: frameLength 70 gives (74*2*10)/9600*1000 = 154.17, so
	// 154 ms.
	keepChecking=true;
	// (Length + CRC) at 9600 baud, in milliseconds
	waitTime=(long) ((((frameLength + 4) * 2.0) * 10.0) / 9600.0 * 1000.0);
	start();
    }

    /**
     * Runs until it times out once or the user stops it
     */
    public void run()
    {
	while (keepChecking == true)
	{
	    try
	    {
		// An interrupted sleep still counts as a time-out unless stopChecking was called first.
		Thread.sleep(waitTime);
	    }
	    catch (InterruptedException exInterrupt)
	    {
		System.out.println("Could not sleep FrameTimer Thread");
	    }

	    //if we did not get signal to stop then we timed out!!
	    if (keepChecking==true)
	    {
		// Fires at most once: the flag is cleared, so the loop ends after the reset.
		SerialConnection.resetReception(); 
		keepChecking=false;
	    }
	}

    }

    /**
     * Stop Checking whether a whole frame has timed-out
     */
    public void stopChecking()
    {
	keepChecking=false;
    }
}
