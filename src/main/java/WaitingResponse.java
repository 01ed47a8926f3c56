/**   Class that represents a Command in the Interface Waiting for a Response from an AISG Device <br><br>
 *
 */


public class WaitingResponse{
	
	private Device dev;
	private String issuedCommand;  // Used as Command Identifier to signal the retries and reset timers
	private long sendTime;
	private long timeOut;
	private int retries;
	
	
	/**   Default Constructor for a WaitingResponse object <br><br>
	 *
	 */
	public WaitingResponse(){
		
		// Wraps a new blank Device, with an empty command and zero timeout and retries.
		dev = new Device();
		issuedCommand="";
		sendTime=0;
		timeOut= 0;
		retries = 0;
	}
	
	
	/**   Constructor for a WaitingResponse from a BasicDevice <br><br>
	 *
	 * @param BDev Specifies the basic device for which a Command is already initiated
	 * @param com Sent command to the Device
	 * @param tOut TimeOut for a Response
	 * @param retr Attempts to receive a response before removing from the WaitingList
	 */
	public WaitingResponse(Device BDev, String com, long tOut, int retr){
		
		// The three overloads do the same thing; the compiler picks one from the argument's static
		// type, and all store the device as a Device.
		this.dev= BDev;
		
		this.issuedCommand = com;
		// Stays 0 until WaitResponseList adds the entry and stamps the real send time; a timeout
		// check before that would see the whole clock value as elapsed.
		this.sendTime = 0;
		this.timeOut= tOut;
		// decreaseRetries stops at zero, so the count never goes negative.
		this.retries = retr;
	}
	
	
	/**   Constructor for a WaitingResponse from a RET Device <br><br>
	 *
	 * @param RetDev Specifies the RET device for which a Command is already initiated
	 * @param com Sent command to the Device
	 * @param tOut TimeOut for a Response
	 * @param retr Attempts to receive a response before removing from the WaitingList
	 */
	public WaitingResponse(RETDevice RetDev, String com, long tOut, int retr){
		
		this.dev= RetDev;
		
		this.issuedCommand = com;
		this.sendTime = 0;
		this.timeOut= tOut;
		this.retries = retr;
	}
	
	
	/**   Constructor for a WaitingResponse from a TMA Device <br><br>
	 *
	 * @param TmaDev Specifies the TMA device for which a Command is already initiated
	 * @param com Sent command to the Device
	 * @param tOut TimeOut for a Response
	 * @param retr Attempts to receive a response before removing from the WaitingList
	 */
	public WaitingResponse(TMADevice TmaDev, String com, long tOut, int retr){
		
		this.dev= TmaDev;
		
		this.issuedCommand = com;
		this.sendTime = 0;
		this.timeOut= tOut;
		this.retries = retr;
	}
	
	
	/**    Method that sets the command Identifier value <br><br>
	 *
	 * @param com Command
	 */
	public void setIssuedCommand(String com){this.issuedCommand = com;}
	
	
	/**   Method that sets the Time after a command has been sent <br><br>
	 *
	 * @param sTime Time of sending (mS)
	 */
	public void setSendTime(long sTime){this.sendTime = sTime;}
	
	
	/**    Method that sets the Time Lapse that a Command waits for reception <br><br>
	 *
	 * @param tOut TimeOut (mS)
	 */
	public void setTimeOut(long tOut){this.timeOut= tOut;}
	
	
	/**   Method that decreases the value of retries <br><br>
	 *
	 */
	public void decreaseRetries(){if (this.retries != 0) retries--;}
	
	
	/**    Method that gets the Issued Command related to a WaitingResponse object <br><br>
	 *
	 * @return issuedCommand
	 */
	public String getIssuedCommand(){return this.issuedCommand;}
	
	
	/**   Method that gets the Send Time Value of the WaitingResponse object <br><br>
	 *
	 * @return sendTime  Return the value of Send Time of the WaitingResponse object
	 */
	public long getSendTime(){return this.sendTime;}
	
	
	/**    Method that gets the Time Out related to a WaitingResponse object <br><br>
	 *
	 * @return timeOut
	 */
	public long getTimeOut(){return this.timeOut;}
	
	
	/**   Method that gets the Number of Retries associated to a WaitingResponse object <br><br>
	 *
	 * @return retries  Number of retries for the WaitingResponse object
	 */
	public int getRetries(){return this.retries;}
	
	
	/**    Method that gets the Device related to a WaitingResponse object <br><br>
	 *
	 * @return dev
	 */
	public Device getDevice(){return this.dev;}
	
	
	/**   Method that shows key identifiers of a WaitingResponse Object <br><br>
	 *
	 * @return str String
	 */
	public String toString(){
		// The address is masked to show 0 to 255 instead of a signed byte.
		String str = "Addr: "+(this.dev.getAddressVal()&0x000000ff)+", Cmd: "+this.issuedCommand;
		return str;
	}
}
