/**   Class that represents the waiting list of outstanding commands to receive a response <br>
 * It holds all units where the command has been sent to. <br><br>
 *
 */

public class WaitResponseList{

	/**
	 * Capacity of the list; adds beyond 254 entries are dropped without notice.
	 */
	public static final int MAXCOMMANDSISSUED= 254;           // Number in order to hold even the global address to all devices

	private WaitingResponse respList[] = new WaitingResponse[MAXCOMMANDSISSUED];       // Array for all devices with commands
    private int index;	// A simple index to handle the waiting list


	/**   Constructor of a New WaitResponseList  <br><br>
	 *
	 */
    public WaitResponseList(){
    	index= 0;
    }


	/**  Method that adds a New WaitingResponse to the Waiting List <br>
	 *   It is later that such command is either deleted when a response is arrived or retried as many times as specified <br><br>
	 *
	 * @param newResp WaitingResponse element to be added to the Waiting List
	 */
    synchronized public void addWaitResponse(WaitingResponse newResp){
    	if (index < MAXCOMMANDSISSUED){
    	respList[index] = newResp;
    	// The send time is stamped here, so each timeout counts from insertion, not from
    	// construction.
    	respList[index].setSendTime(System.currentTimeMillis());
    	index++;
    	}
    }


	/**  Method that empties the Waiting List <br><br>
	 *
	 */
    synchronized public void clearWaitList(){
    	index = 0;
    	// A fresh array drops every reference the old entries held.
    	respList= new WaitingResponse[MAXCOMMANDSISSUED] ;
   	}


	/**  Method that removes a Waiting Response from the List <br><br>
	 *
	 * @param posFound Position in the Waiting List of such element for removing.
	 */
    synchronized public void removeWaitResponse(int posFound){
    	if(posFound > -1 && posFound < index){
    		// Later entries shift down by one and keep their order, so positions read earlier go
    		// stale; removing position 1 from A,B,C leaves A,C with C at 1.
    		for(int i=posFound; i< index-1; i++){respList[i]=respList[i+1];}
    		index--;
    	}
    }


	/**  Method that resets the sent time for a Command sent to a Device <br><br>
	 *
	 * @param posFound Position in the Waiting List of such element for resetting its sent time.
	 */
	synchronized public void resetWaitResponse(int posFound){
		// Only the upper bound is checked; a negative position throws.
		if(posFound < index){respList[posFound].setSendTime(System.currentTimeMillis());}
	}


	/**   Method that evaluates if timed out of a WaitingResponse object <br><br>
	 *
	 * @param i Position in the Waiting List of such WaitingResponse element.
	 * @return booleanTimedOut
	 */
	synchronized public boolean isTimedOutWaitResponse(int i){
		// There is no check against the list size; an entry times out only once elapsed time is
		// strictly greater than its timeout.
		return ((System.currentTimeMillis() - respList[i].getSendTime()) > respList[i].getTimeOut());
	}


	/**  Method that searches for timed out command in the Waiting List <br><br>
	 *
	 * @return positionTimedOut Index of the element in the List supposedly timed out.
	 */
	synchronized public int scanTimedOutWaitResponse(){
		for(int i=0; i<index; i++){
			// Returns the first timed-out entry in list order, or -1 when none has expired.
			if((System.currentTimeMillis() - respList[i].getSendTime()) > respList[i].getTimeOut()){return i;}
		}
		return -1;
	}


	/**  Method that checks if there is a Waiting List for an AISG device using its selected serial address<br><br>
	 *
	 * @param addr Address of the AISG device for which is trying to find a Waiting List.
	 * @return pos Position in the Waiting List for such device.
	 */
	synchronized public int isWaitResponseInList(byte addr){
		for(int i=0; i<index; i++){
			// Returns the first entry for the address; later entries for the same address are not
			// reported.
			if(respList[i].getDevice().getAddressVal()==addr){return i;}
		}
		return -1;
	}


	/** Method that cross references a waiting response with a selected address and command to inspect if it is waiting for the 'Address Assignment' rejetion <br><br>
	 *  It is used to check for a rejected "Assign Address" response.
	 *
	 * @param devCheck  Read Only copy of a device taken as reference for an 'address assignment' response.
	 * @param command   Command taken as reference for an 'address assignment' response.
	 * @return true  When the command 'Address Assignment' was sent to the address of the specified device.
	 */
	synchronized public boolean isWaitingAddressAssign(Device devCheck, String command){

		for(int i=0; i<index; i++){
			if(respList[i].getDevice().getAddressVal()==devCheck.getAddressVal() && respList[i].getIssuedCommand().equals(command)){return true;}
		}
		return false;
	}


	/**  Method that extracts the waiting device inside a WaitingResponse element <br><br>
	 *
	 * @param i 	  Index for the WaitingResponse
	 * @return device
	 */
	synchronized public Device getWaiterDevice(int i){return this.respList[i].getDevice();}


	/** Method that extracts the issued command inside a WaitingResponse element <br><br>
	 *
	 * @param i 	  Index for the WaitingResponse
	 * @return command
	 */
	synchronized public String getWaiterCommand(int i){return this.respList[i].getIssuedCommand();}


	/**  Method that extracts the Waiting Response from the List <br><br>
	 *
	 * @param posFound Position in the Waiting List.
	 * @return respList[posFound]
	 */
    synchronized public WaitingResponse elementAt(int posFound){
   		return respList[posFound];
   	}


	/**  Method that returns the vector size <br><br>
	 *
	 * @return index Number of elements in the Waiting List
	 */
	synchronized public int  getSizeOfList(){return index;}


	/**  Method that dumps the contents of the WaitingList <br><br>
	 *
	 *
	 */
	synchronized public String listDump(){
		String listDump ="";
		for(int i=0; i<index; i++){
			listDump = listDump.concat(i+"\t");
			listDump = listDump.concat((respList[i].getDevice().getAddressVal()&0x000000ff)+"\t");
			listDump = listDump.concat(respList[i].getIssuedCommand()+"\t");
			// Shows each entry's age in milliseconds since it was added or last reset.
			listDump = listDump.concat((System.currentTimeMillis() - respList[i].getSendTime())+" mS\n");
		}
		return listDump;
	}

}
