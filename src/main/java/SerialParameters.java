/**
 * Serial port parameters read from the init file: port name, baud rate, data bits, stop bits,
 * parity and flow control in and out, with the values of gnu.io.SerialPort.
 */
public class SerialParameters {

	/** Name of the serial port, such as /dev/ttyS0 */
	private String portName;
	/** Baud rate */
	private int baudRate;
	/** Data bits */
	private int databits;
	/** Stop bits */
	private int stopbits;
	/** Parity */
	private int parity;
	/** Inbound flow control mode */
	private int flowControlIn;
	/** Outbound flow control mode */
	private int flowControlOut;

	/**
	 * Creates the parameters of one serial port
	 * @param portName name of the serial port
	 * @param baudRate baud rate
	 * @param databits data bits
	 * @param stopbits stop bits
	 * @param parity parity
	 * @param flowControlIn inbound flow control mode
	 * @param flowControlOut outbound flow control mode
	 */
	public SerialParameters(String portName, int baudRate, int databits, int stopbits, int parity, int flowControlIn, int flowControlOut) {
		this.portName = portName;
		this.baudRate = baudRate;
		this.databits = databits;
		this.stopbits = stopbits;
		this.parity = parity;
		this.flowControlIn = flowControlIn;
		this.flowControlOut = flowControlOut;
	}

	/** @return name of the serial port */
	public String getPortName() {
		return portName;
	}

	/** @return baud rate */
	public int getBaudRate() {
		return baudRate;
	}

	/** @param baudRate new baud rate */
	public void setBaudRate(int baudRate) {
		this.baudRate = baudRate;
	}

	/** @return data bits */
	public int getDatabits() {
		return databits;
	}

	/** @param databits new data bits */
	public void setDatabits(int databits) {
		this.databits = databits;
	}

	/** @return stop bits */
	public int getStopbits() {
		return stopbits;
	}

	/** @param stopbits new stop bits */
	public void setStopbits(int stopbits) {
		this.stopbits = stopbits;
	}

	/** @return parity */
	public int getParity() {
		return parity;
	}

	/** @param parity new parity */
	public void setParity(int parity) {
		this.parity = parity;
	}

	/** @return inbound flow control mode */
	public int getFlowControlIn() {
		return flowControlIn;
	}

	/** @return outbound flow control mode */
	public int getFlowControlOut() {
		return flowControlOut;
	}
}
