/**
 * The frame timer for the BusScanSerialConnection object. After 150 milliseconds this will activate the
 * resetReception method and update the frame history with an appropriate message.
 * 
 */

public class BusScanFrameTimer extends Thread {

	private volatile boolean keepChecking;
	
	public BusScanFrameTimer(){
		keepChecking = true;
		this.start();
	}
	
	public void run(){
		
		
		while (keepChecking) {
			
			try{
				sleep(150);
			} catch(InterruptedException ex){
				System.out.println("Could not sleep FrameTimer Thread");
				ex.printStackTrace();
			}
			// keepChecking is checked again after the wait, so a stopChecking call during the 150 ms sleep
			// cancels the reset; otherwise the reset runs once and the thread ends.
			if (keepChecking){
				BusScanSerialConnection.resetReception();
				AISGGUI.cmdHistory.updateFrameHistoryMsg("Incomplete frame received, possible collision. " +
						"If running a bus scan this might mean that multiple devices answered the scan."
						);
				
				keepChecking = false;
			}
		}
		
		

	}
	
	/**
	 * Stops the timer.
	 *
	 */
	public void stopChecking(){
		keepChecking = false;
	}
}
