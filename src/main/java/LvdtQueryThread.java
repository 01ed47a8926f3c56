/**
 * This thread gets current information for a RET, its elements are: LVDT, tilt, temperature, voltage and the errors it has notified
 */
public class LvdtQueryThread 
extends Thread
{
	/*
	 * Indicates the current Information to get
	 */
	public static final int LVDT=0;
	public static final int TILT=1;
	public static final int TEMPERATURE=2;
	public static final int VOLTAGE=3;
	public static final int ERRORSTATE=4;
	public static final int ACTUATORMOVES=5;
	public static final int FRAMEERRORCOUNT=6;
	
	//Update errors every this many Updates
	public static final int UPDATEERRORPERIOD=2;
	
	//update counters every this many updates
	public static final int UPDATECOUNTERSPERIOD=3;
		
	/**
	 * Device to be queried
	 */
	private Device devToQuery;
	
	/**
	 * List of WaitResponse
	 */	
	private WaitResponseList toVerify;
	
	/**
	 * Update History
	 */
	private FrameHistory historicalUpdate;
	
	/**
	 * To perform Device lookup in devices being managed
	 */
	private Device vDeviceTmp;
	
	/**
	 * Queries Reader Thread goes through this connection
	 */
	private SerialConnection queryConnection;
	
	/**
	 * Index pointing to this device current position in the Vector being managed
	 */
	private int devIndexer;
	
	/**
	 * Information about the current state of the serial connection reported by altering Thread
	 */
	private boolean connectionIsOpen;
	
	/**
	 * If shutDown, then we reset all connections and sleep!
	 */
	private boolean keepChecking;
	
	/*
	 * Sequentially query, one item at a time, the device under management
	 */
	private int queryFor;
	
	/**
	 * Tells if it is time to retrieve error status from the device!
	 * Update implies a roundtrip to the device so refreshing too often floods the line heavily
	 */
	private int updateErrorsNow;
	
	/**
	 * Tells if it is time to retrieve selected counters information from the device!
	 * Update implies a roundtrip to the device so refreshing too often floods the line heavily
	 */
	private int updateCountersNow;
	
	/**
	 * Response to send in byte format to client trough serial-connection
	 * @see WaitResponseList
	 */
	private WaitingResponse waitResponse;

	 /** Class Constructor
	  * @param devToQuery  Device to be scrutinized
	  * @param toVerify  Will be verified for Time-out
	  * @param historicalUpdate Incoming query frame is being historically kept
	  * @param queryConnection Serial connection that read thread has stored!            
	  * @param devIndexer index to pointer for devToQuery 
	  */
	public LvdtQueryThread(Device devToQuery,WaitResponseList toVerify, FrameHistory historicalUpdate,SerialConnection queryConnection,int devIndexer)
	{
		this.devToQuery=devToQuery;
		this.toVerify=toVerify;
		this.historicalUpdate=historicalUpdate;
		this.queryConnection=queryConnection;
		this.devIndexer=devIndexer;
		connectionIsOpen=true;
		keepChecking=true;
		// The cycle starts at LVDT. updateErrorsNow and updateCountersNow count passes toward the
		// periodic queries.
		queryFor =LVDT;
		updateErrorsNow=0;
		updateCountersNow=0;
		start();
	}
	
	public synchronized void run()
	{
		byte[] infoFrameToDevice;
		byte[] ctrlCommand;
		while (keepChecking==true)
		{

			//Do we have ComPort Present?
			if (connectionIsOpen==true)
			{			
				//Do we have one device that has no information to be gathered?
				if (devToQuery.getComStatus()==true)
				{
					// Each pass builds one query and picks the next one. The order is LVDT, TILT
					// (skipped when an error flag is set), VOLTAGE, TEMPERATURE, then back to
					// LVDT. Every fourth TEMPERATURE pass goes on to ACTUATORMOVES and
					// FRAMEERRORCOUNT, and every third FRAMEERRORCOUNT pass adds ERRORSTATE. That
					// is one error query per twelve temperature queries.
					switch (queryFor)
					{
					case ERRORSTATE:
						//Fill device to be queried
						vDeviceTmp=new Device();
						vDeviceTmp.setAddressVal(devToQuery.getAddressVal());						
						vDeviceTmp.setVendorCodeIdx(devToQuery.getVendorIdx());
						vDeviceTmp.setSerialNoVal(devToQuery.getSerialNoVal());
						//Create the buffer... information frame of ErrorStatus Flags (already know command will be sent!)
						infoFrameToDevice = AISGCommResp.informationFrame(devToQuery.getAddressVal(),devToQuery.getSequenceNumberSend(),devToQuery.getSequenceNumberReceived(),AISGCommResp.commandGetErrorStatus(),true);
						waitResponse=new WaitingResponse(vDeviceTmp,"Get Error Status",1000,0);

						queryFor =LVDT;
						break;
					case ACTUATORMOVES:
						//Fill device to be queried
						vDeviceTmp=new Device();
						vDeviceTmp.setAddressVal(devToQuery.getAddressVal());						
						vDeviceTmp.setVendorCodeIdx(devToQuery.getVendorIdx());
						vDeviceTmp.setSerialNoVal(devToQuery.getSerialNoVal());
						//Create the buffer
						ctrlCommand = AISGCommResp.jaybeamCommandGetActuatorMoves(); 
						infoFrameToDevice = AISGCommResp.informationFrame(devToQuery.getAddressVal(),devToQuery.getSequenceNumberSend(),devToQuery.getSequenceNumberReceived(),AISGCommResp.cmdRespVendorSpecific(devIndexer,ctrlCommand),true);							
						waitResponse=new WaitingResponse(vDeviceTmp,"Jaybeam Get Actuator Moves count",1000,0);
						queryFor =FRAMEERRORCOUNT;
						break;
					
					case FRAMEERRORCOUNT:
						//Fill device to be queried
						vDeviceTmp=new Device();
						vDeviceTmp.setAddressVal(devToQuery.getAddressVal());						
						vDeviceTmp.setVendorCodeIdx(devToQuery.getVendorIdx());
						vDeviceTmp.setSerialNoVal(devToQuery.getSerialNoVal());
						//Create the buffer
						ctrlCommand = AISGCommResp.jaybeamCommandGetFrameErrorCount(); 
						infoFrameToDevice = AISGCommResp.informationFrame(devToQuery.getAddressVal(),devToQuery.getSequenceNumberSend(),devToQuery.getSequenceNumberReceived(),AISGCommResp.cmdRespVendorSpecific(devIndexer,ctrlCommand),true);
						waitResponse=new WaitingResponse(vDeviceTmp,"Jaybeam Get Frame Error count",1000,0);							

						//if we're updating error this time around then grab errors, NOW!
						if (updateErrorsNow==UPDATEERRORPERIOD)
						{
							updateErrorsNow=0;
						    // The counter runs 0, 1, 2 and resets on reaching UPDATEERRORPERIOD,
						    // so errors are read on every third pass here.
						    queryFor =ERRORSTATE;
						}
						else
						{
							updateErrorsNow++;
							queryFor =LVDT;
						}
						break;
					
					
						
					case VOLTAGE:
						//Fill device to be queried
						vDeviceTmp=new Device();
						vDeviceTmp.setAddressVal(devToQuery.getAddressVal());
						vDeviceTmp.setVendorCodeIdx(devToQuery.getVendorIdx());
						vDeviceTmp.setSerialNoVal(devToQuery.getSerialNoVal());
						//Create the buffer... Get the Jaybeam Supply Voltage reception
						ctrlCommand = AISGCommResp.jaybeamCommandGetSupplyVoltage();
						infoFrameToDevice = AISGCommResp.informationFrame(devToQuery.getAddressVal(),devToQuery.getSequenceNumberSend(),devToQuery.getSequenceNumberReceived(),AISGCommResp.cmdRespVendorSpecific(devIndexer,ctrlCommand),true);							
						waitResponse=new WaitingResponse(vDeviceTmp,"Jaybeam Get Supply Voltage",1000,0);	
					    queryFor =TEMPERATURE;
						break;
						
					case TEMPERATURE:
						//Fill device to be queried
						vDeviceTmp=new Device();
						vDeviceTmp.setAddressVal(devToQuery.getAddressVal());						
						vDeviceTmp.setVendorCodeIdx(devToQuery.getVendorIdx());
						vDeviceTmp.setSerialNoVal(devToQuery.getSerialNoVal());
						//Create the buffer
						ctrlCommand = AISGCommResp.jaybeamCommandGetTemperature();
						infoFrameToDevice = AISGCommResp.informationFrame(devToQuery.getAddressVal(),devToQuery.getSequenceNumberSend(),devToQuery.getSequenceNumberReceived(),AISGCommResp.cmdRespVendorSpecific(devIndexer,ctrlCommand),true);							
						waitResponse=new WaitingResponse(vDeviceTmp,"Jaybeam Get Temperature",1000,0);							
						//if it is time to update counter then do so now
						if (updateCountersNow==UPDATECOUNTERSPERIOD)
						{
							updateCountersNow=0;
							// The counter runs 0 to UPDATECOUNTERSPERIOD before resetting, so
							// counters are read on every fourth pass here.
							queryFor =ACTUATORMOVES;
						}
						else
						{
							updateCountersNow++;
							queryFor =LVDT;
						}
						break;
						
					case TILT:
						//Fill device to be queried
						vDeviceTmp=new Device();
						vDeviceTmp.setAddressVal(devToQuery.getAddressVal());						
						vDeviceTmp.setVendorCodeIdx(devToQuery.getVendorIdx());
						vDeviceTmp.setSerialNoVal(devToQuery.getSerialNoVal());		
						//Create the buffer
						infoFrameToDevice = AISGCommResp.informationFrame(devToQuery.getAddressVal(),devToQuery.getSequenceNumberSend(),devToQuery.getSequenceNumberReceived(),AISGCommResp.commandGetTilt(),true);
						waitResponse=new WaitingResponse(vDeviceTmp,"RET Get Tilt",1000,0);
						queryFor =VOLTAGE;
						break;
					
					case LVDT:
						//Fill device to be queried
						vDeviceTmp=new Device();
						vDeviceTmp.setAddressVal(devToQuery.getAddressVal());						
						vDeviceTmp.setVendorCodeIdx(devToQuery.getVendorIdx());
						vDeviceTmp.setSerialNoVal(devToQuery.getSerialNoVal());
						//Create the buffer
						ctrlCommand = AISGCommResp.jaybeamCommandGetLVDT();		
						infoFrameToDevice = AISGCommResp.informationFrame(devToQuery.getAddressVal(),devToQuery.getSequenceNumberSend(),devToQuery.getSequenceNumberReceived(),AISGCommResp.cmdRespVendorSpecific(devIndexer,ctrlCommand),true);			
						// Tilt comes next only when none of the actuator, calibration and scaling
						// errors below is set; otherwise the cycle goes straight to VOLTAGE.
						waitResponse=new WaitingResponse(vDeviceTmp,"Jaybeam Get LVDT",1000,0);

						//Getting tilt from a device with fault values is a waste of time
						if ( (devToQuery.isErrorPresent(Device.ACTUATORDETECTFAIL)==false) &&
							 (devToQuery.isErrorPresent(Device.ACTUATORJAMPERMANENT)==false) &&
							 (devToQuery.isErrorPresent(Device.ACTUATORJAMTEMPORARY)==false) &&
							 (devToQuery.isErrorPresent(Device.NOTCALIBRATED)==false) &&
							 (devToQuery.isErrorPresent(Device.NOTSCALED)==false) 
							)								
							queryFor =TILT;
						else
							queryFor =VOLTAGE;
						
						break;
					
					default:
						//Fill device to be queried
						vDeviceTmp=new Device();
						vDeviceTmp.setAddressVal(devToQuery.getAddressVal());						
						vDeviceTmp.setVendorCodeIdx(devToQuery.getVendorIdx());
						vDeviceTmp.setSerialNoVal(devToQuery.getSerialNoVal());
						//Create the buffer
						ctrlCommand = AISGCommResp.jaybeamCommandGetLVDT();		
						infoFrameToDevice = AISGCommResp.informationFrame(devToQuery.getAddressVal(),devToQuery.getSequenceNumberSend(),devToQuery.getSequenceNumberReceived(),AISGCommResp.cmdRespVendorSpecific(devIndexer,ctrlCommand),true);			
						waitResponse=new WaitingResponse(vDeviceTmp,"Jaybeam Get LVDT",1000,0);
						// Unlike the LVDT case, this goes to TILT without checking the error
						// flags.
						queryFor =TILT;
						break;
					}
					
					
					//If there's no response pending then we can query!
					if (  ( toVerify.getSizeOfList() == 0 )	&& (connectionIsOpen==true))
					{
						// Sent only when no response is pending on the shared list, so at most one
						// command is outstanding. queryFor has already advanced, so a query
						// skipped here is not retried.
						queryConnection.sendFrame(infoFrameToDevice);	
						toVerify.addWaitResponse(waitResponse);
						// The send sequence number advances only for frames actually sent.
						devToQuery.incrementSequenceNumberSend();
						historicalUpdate.updateFrameHistory(infoFrameToDevice);						
					}						
				}
				else
				{
					// While the device reports no communication, the thread keeps running and
					// calls stopAutoCheck on every pass.
					AISGGUI.stopAutoCheck();
				}
			}	
		
		//Sleep half a second
		try
		{
			// Every pass sleeps 500 ms, including while the connection is closed, so at most two
			// queries per second go out.
			Thread.sleep(500);
	    }
		catch (InterruptedException ex)
		{
			System.out.println("Occured in sleep thread on LvdtQueryThread - inner sleep");
			ex.printStackTrace();
		}
	}		
}

public void connectionUpdated(boolean connectionIsOpen)
{
	// While this is false, each pass only sleeps and nothing is sent.
	this.connectionIsOpen=connectionIsOpen;
}

/**
 * Is there a connection?
 * @return true if there is a connection
 */
public boolean connectionStatus()
{
	return connectionIsOpen;
}

/**
 * Just stop checking with this Thread!
 */
public void stopChecking()
{
	// The loop ends after its current pass, within one 500 ms sleep.
	keepChecking=false;	
}
}
