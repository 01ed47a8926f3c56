import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * @see BufferedReader
 * The class handles loading from file configuration data for the various AISG Devices
 * Besides we translate variables from string (file) representation into something usable by the software
 */
 public class DeviceFileReader extends BufferedReader
 {
    /** 
     * We're at the end of the File
     */
    private boolean endOfFile;
    
    /**
     * We're at the beginning of the File
     */
    private boolean startOfFile;
    
    /**
     * A Character sent from the buffer into this reader
     */
    private char bufferChar;

    public DeviceFileReader(String fileName)
    {
	super(new InputStreamReader(getFileInputStream(fileName)));

	endOfFile = false;
	startOfFile = true;
	bufferChar = ' ';
    }

    private static InputStream getFileInputStream(String fileName)
    {
	// A file that can't be opened reads as an empty one, after the message below.
	InputStream stream = new ByteArrayInputStream(new byte[0]);

	try
	{
	    stream = new FileInputStream(fileName);
	}
	
	//Display the error if cause is: FileNotFoundException
	catch (IOException ex)
	{
	    JOptionPane.showMessageDialog(null,
		    "File " + fileName + " not found!",
		    "File Error",
		    JOptionPane.ERROR_MESSAGE);
	}
	return stream;
    }

    /**
     * Keeps one character of lookahead in bufferChar. At end of input endOfFile is set and
     * bufferChar keeps its last value.
     */
    private void getNextChar()
    {
	if(!endOfFile)
	{
	    int code = 0;

	    try
	    {
		code = read();
	    }
	    // Nobody in this class should fall in this situation.
	    catch(IOException ex)
	    {
		// After a read error code stays 0, so a NUL character is buffered and reading goes on.
		System.out.println("Error reading from file");
	    }

	    if(code == -1) endOfFile = true;
	    else bufferChar = (char)code;
	}
    }
    
    /**
     * Tells if there's more to read from Text input config file
     */
    public boolean eof()
    {
	return endOfFile;
    }

    /**
     * Reads a Char from Text input config file
     */
    public char readChar()
    {
	char result;

	// The first call primes the lookahead before any character is returned.
	if(startOfFile)
	{
	    startOfFile = false;
	    getNextChar();
	}

	// Line feeds are skipped, so lines read as one continuous stream of characters; carriage
	// returns are returned as they are. At the end of the file the last character is returned.
	do
	{
	    result = bufferChar;
	    getNextChar();
	}
	while(result == '\n' && !endOfFile);

	return result;
    }

    /**
     * Return the contents of a line
     */
    public String readString()
    {
	// Leading spaces and line breaks are skipped, including the break left by the previous line.
	// Tabs are not skipped.
	while(!endOfFile && (bufferChar == ' '  ||
			     bufferChar == '\r' ||
			     bufferChar == '\n')) getNextChar();

	String result = "";

	// Stops at the line break without consuming it: "  42\r\n" yields "42".
	while(!endOfFile && bufferChar != '\r'&& bufferChar != '\n')
	{
	    result += bufferChar;

	    getNextChar();
	}

	return result;
    }

    /**
     * Reads a line and converts it to a Double
     */
    public double readDouble()
    {
	double value = 0;

	try
	{
	    // An empty or unparsable line prints a message and yields 0.
	    value = new Double(readString().trim()).doubleValue();
	}
	catch(Exception ex)
	{
	    System.out.println("Invalid floating point value read");
	}

	return value;
    }


    /**
     * Reads a line and converts it to a Float
     */
    public float readFloat()
    {
	float value = 0;

	try
	{
	    value = new Float(readString().trim()).floatValue();
	}
	catch(Exception ex)
	{
	    System.out.println("Invalid floating point value read");
	}

	return value;
    }

    /**
     * Reads a line and converts it to an Integer
     */
    public int readInt()
    {
	int value = 0;

	try
	{
	    // Trimmed first, so " 7 " parses. A fractional value such as "7.5" fails and yields 0.
	    value = new Integer(readString().trim()).intValue();
	}
	catch(Exception ex)
	{
	    System.out.println("Invalid integer value read");
	}

	return value;
    }




    /**
     * Reads a line and converts it to a Boolean
     */
    public boolean readBoolean()
    { return readString().trim().toLowerCase().equals("true"); }


    /**
     * updateBuffer: Creates and returns a Buffer with bytes read from a file
     * @param fileLocation Address from which to retrieve data
     * @param blockSize size in bytes of desired buffer
     * @param bufferOffSets From where, in bytes, to retrieve information
     * @return A buffer with the specific size desired for bufferedData
     */
 public static byte[] updateBuffer(File fileLocation,int blockSize, int bufferOffSets, JTextField bufferedData)
 {
	FileInputStream dataToUpdate = null;
	
	byte buffer[] = null;

	//No problem obtaining the file?
	try
	{
	dataToUpdate = new FileInputStream(fileLocation);
	}
	//We could not obtain the file!
	//Display the error if cause is: FileNotFoundException
	catch (IOException ex)
	{
		// Every failure writes its reason into bufferedData and returns null, so callers must
		// check for null.
		bufferedData.setText("File not available " + fileLocation.getName());
		//Return null buffer
		return null;
	}
	
	//Openned a stream that points to fileInputName
	long selectedMaxPos=~0L;
	long itemsSkipped;
	// The mask is all one bits and leaves the offset unchanged: 512 stays 512. Fewer bytes skipped
	// than requested counts as the end of the file, and null is returned.
	try
	{
		//Try to skip to the maximum allowed position	
		itemsSkipped=dataToUpdate.skip(bufferOffSets&selectedMaxPos);
	}
	catch (IOException excep)
	{
		try { dataToUpdate.close(); } catch (IOException closing) {}
		bufferedData.setText("Reading failed: offset " + fileLocation.getName());
		//Return null buffer
		return null;			
	}
		
	//Did we tread below the limit allowed for fileInputName? 
	if (itemsSkipped!=(bufferOffSets&selectedMaxPos))
	{
		try { dataToUpdate.close(); } catch (IOException closing) {}
		bufferedData.setText("Reading failed: End reached " +  fileLocation.getName());
		//Return null buffer
		return null;
	}		
	//From now on: we have skipped the needed info										
	
	buffer = new byte[blockSize];

	//Try to read the number of desired bytes
	int bytesRead=-1;
	try
	{
		// One read call may fill fewer than blockSize bytes. The buffer is then cut to the count
		// read, and the field shows only the file name.
		bytesRead=dataToUpdate.read(buffer);
	}
	catch(IOException excep)
	{
		try { dataToUpdate.close(); } catch (IOException closing) {}
		bufferedData.setText("Reading failed " +  fileLocation.getName());
		//Return null buffer
		return null;
	}
	
	//Have we read less bytes than selectedLength?
	if (bytesRead != blockSize)
	{
		//We need to resize 
		bufferedData.setText(fileLocation.getName());
		buffer=AISGCommResp.trimByteArray(buffer,bytesRead); 
	}
				
	//Try to close the dataToUpdate...
	try
	{
		dataToUpdate.close();
	}
	catch(IOException excep)
	{
		// A failed close is only logged; the buffer already read is still returned.
		AISGGUI.cmdHistory.updateFrameHistoryMsg("Couldn't close input config data file!");						
	}
	return buffer;
 }


    /**
     * Reads a line of bytes in hexadecimal, as AISGCommResp.displayByteArrayTxtArea writes them
     * @return the bytes, or null for a line "---"
     */
    public byte[] readByteArray()
    {
	String[] values = readString().trim().split(" +");
	if (values[0].equals("---")) return null;
	byte[] result = new byte[values.length];
	for (int i = 0; i < values.length; i++) result[i] = (byte) Integer.parseInt(values[i], 16);
	return result;
    }

    /**
     * Reads a text line, "---" standing for an empty text
     */
    private String readText()
    {
	String text = readString();
	return text.equals("---") ? "" : text;
    }

    /**
     * Reads one device as Device.toStringAllAttributes and its RET or TMA extension wrote it
     * @return a RETDevice or a TMADevice, by the device type line, or null at the end of the file
     */
    public Device readDevice()
    {
	String address = readString().trim();
	if (address.length() == 0) return null;
	byte type = (byte) readInt();
	Device device = (type == Device.RET || type == Device.RET3) ? new RETDevice() : new TMADevice();
	device.setAddressVal((byte) Integer.parseInt(address));
	device.setDevType(type);
	device.setVendorCodeIdx(readInt());
	device.setSerialNoVal(readByteArray());
	device.setHwVersion(readText());
	device.setSwVersion(readText());
	device.setComStatus(readBoolean());
	device.setEnabledStatus(readBoolean());
	device.setSupportedBitRates(readByteArray());
	device.setCurrentBitRate((byte) readInt());
	device.setAntennaBearing((short) readInt());
	device.setMechanicalTilt((byte) readInt());
	device.setModelNoVal(readByteArray());
	device.setInstallDate(readByteArray());
	device.setInstallerID(readByteArray());
	device.setBaseStationID(readByteArray());
	device.setSectorID(readByteArray());
	device.setErrors(readByteArray());
	device.setAlarmLog(readByteArray());
	device.setAlarmLogPointer(readInt());
	device.setSequenceNumberSend((byte) readInt());
	device.setSequenceNumberReceived((byte) readInt());
	device.updateResetReceived(readBoolean());
	if (device instanceof RETDevice)
	{
	    RETDevice ret = (RETDevice) device;
	    ret.setFrequencyBands((short) readInt());
	    ret.setBeamWidthBand(readByteArray());
	    ret.setGainBand(readByteArray());
	    ret.setAntennaModelNumber(readByteArray());
	    ret.setAntennaSerialNumber(readByteArray());
	    ret.setConfigData(readByteArray());
	    ret.setMaxTilt((short) readInt());
	    ret.setMinTilt((short) readInt());
	    ret.setCurrentTilt((short) readInt());
	}
	else
	{
	    TMADevice tma = (TMADevice) device;
	    tma.setTmaModelNumber(readByteArray());
	    tma.setTmaSerialNumber(readByteArray());
	    tma.setTmaType((byte) readInt());
	    tma.setTmaReceiveFreq(readByteArray());
	    tma.setTmaTransmitFreq(readByteArray());
	    tma.setMaxGain((byte) readInt());
	    tma.setMinGain((byte) readInt());
	    tma.setGainResolution((byte) readInt());
	    tma.setCurrentGain((byte) readInt());
	    tma.setTmaMode((byte) readInt());
	}
	return device;
    }
}
