import java.util.Vector;

/**
 * This class is a timer to the reception of a response from an AISG device command.
 * It will wake up every X ms to check if some device command has timed-out waiting for response
 * 
 */
public class CommTimer 
extends Thread
{
	/**
	 * List of WaitResponse.
	 */
	private WaitResponseList toVerify;
	
	/**
	 * List of managed devices.
	 */
	private Vector devToVerify;
	
	/**
	 * A Valid command was issued to a device and is being historically kept!
	 */
	private FrameHistory historicalUpdate;
	
	private volatile boolean keepChecking;
	/**
	 * Class constructor
	 * @param devToVerify List of managed devices
	 * @param toVerify	Response is being awaited for the command to each device is kept in this WaitResponseList 
	 */
	public CommTimer(Vector devToVerify, WaitResponseList toVerify,FrameHistory historicalUpdate)
	{
		this.toVerify=toVerify;
		this.devToVerify=devToVerify;
		this.historicalUpdate=historicalUpdate;
		keepChecking=true;
		// Started last, so run sees all three fields already assigned.
		start();		
	}
	
	/**
	 * This function executes every X ms and checks how much time its been waiting for response
	 * If it times out we updated history and display so that the user has the notification of the timeout
	 */
	public synchronized void run()
	{
		int timeOutdCmdIndex;
		String canceledCmd;
		byte canceledCmdAddress;
		
		// Only stopChecking ends this loop; an interrupted sleep is logged and checking goes on.
		while(keepChecking==true)
		{
			// Returns -1 when nothing has timed out. At most one timed-out command is handled per
			// 100 ms pass, so several timeouts are cleared one per pass.
			timeOutdCmdIndex=toVerify.scanTimedOutWaitResponse();
			
			//There is a command to remove!
			if ( timeOutdCmdIndex!=-1)
			{				
				// Device and command are read by index here, before the entry is removed below,
				// while the index still points at this entry.
				canceledCmdAddress=toVerify.getWaiterDevice(timeOutdCmdIndex).getAddressVal();
				//update history that device with this command has timed-out
				canceledCmd=toVerify.getWaiterCommand(timeOutdCmdIndex);
				// The signed byte address is masked to 0..255 for display, so (byte)0xC8 prints as
				// 200 rather than -56.
				historicalUpdate.updateFrameHistoryMsg("Command "+canceledCmd+" issued to Address "+(canceledCmdAddress & 0x00FF)+" has timed-out");
				
				//We've timed out while polling this Device.
				if (canceledCmd.equals("Primary station poll"))
				{
					int devReference;
					devReference=Device.sweepManagedDevicesByAddress(devToVerify,canceledCmdAddress);
					// The lookup can return -1 when no managed device has this address; then
					// neither the device nor the GUI is updated.
					if ( (devReference>-1) && (devReference<devToVerify.size()) )
					{
						((Device)devToVerify.elementAt(devReference)).pollTimedOut();
						//device polling updated
						AISGGUI.updateDevDescription();
						// poll value has changed.. command button panel may have changed too
						AISGGUI.updateCommandButtonPanel();						
					}
				}
				else
				{
				//A parameter determination was ongoing when we timed out 
				//we stop the software from waiting for parameter determination response				
				if (canceledCmd.equals("Parameter Determination"))
						{
							// Only a managed device has fields to put back.
							int devReference=Device.sweepManagedDevicesByAddress(devToVerify,canceledCmdAddress);
							if (devReference>-1)
								AISGGUI.updateTransferParameterFields((Device)devToVerify.elementAt(devReference));
					       }
				}
				//...and remove the timedOut Command
				toVerify.removeWaitResponse(timeOutdCmdIndex);				
			}
			try
			{				
				Thread.sleep(100);				
			}
			catch (InterruptedException exInterrupt)
			{				
				System.out.println("Occured in sleep thread on CommTimer");
				exInterrupt.printStackTrace();				
			}
		}
	}
	
	public void stopChecking()
	{
		keepChecking=false;
	}
}
