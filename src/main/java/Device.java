import java.util.Vector;

/**
 * Representação dos dispositivos remotos.
 *
 */

public class Device
{

	/** Char era para ser utilizado para preencher campos que não atingissem o tamanho máximo possível */
	public static final byte NULLPAD = 0x0;
  	/** Taxa de transferência em bauds */
  	public static final byte BR9_6 = 0;
  	/** Taxa de transferência em bauds */
  	public static final byte BR38_4 = 1;
  	/** Taxa de transferência em bauds */
  	public static final byte BR115_2 = 2;
  	
  	/** Estado que o dispositivo se encontra, comparado com o número de enumeração do padrão AISG */
	public static final byte STARTSTATE = 1;
  	/** Estado que o dispositivo se encontra, comparado com o número de enumeração do padrão AISG */
  	public static final byte ENDSTATE = 0;
  	
  	/** Código de erro do padrão AISG - Sem erro */
  	public static final byte OK = 0x00;
  	/** Código de erro do padrão AISG - Conjunto de blocos de 256 bytes fora de ordem */
	public static final byte BLOCKNOSEQERROR = 0x04;
  	/** Código de erro do padrão AISG - Dispositivo ocupado respondendo outro comando */
	public static final byte BUSY = 0x05;
  	/** Código de erro do padrão AISG - Erro na soma de controle da codificação */
	public static final byte CHECKSUMERROR = 0x06;
  	/** Código de erro do padrão AISG - Comando recebido não era previsto no momento da ação */
	public static final byte COMMANDSEQERROR = 0x07;
	/** Código de erro do padrão AISG - Erro nos dados enviados no comando */
	public static final byte DATAERROR = 0x08;
  	/** Código de erro do padrão AISG - Dispositivo desabilitado */
	public static final byte DEVDISABLED = 0x09;
  	/** Código de erro do padrão AISG - Não é possível acessar a EEPROM */
	public static final byte EEPROMERROR = 0x0A;
  	/** Código de erro do padrão AISG - Erro não reconhecido */
	public static final byte FAIL = 0x0B;
  	/** Código de erro do padrão AISG - Impossível apagar a memória Flash */
  	public static final byte FLASHERASEERROR = 0x0C;
  	/** Código de erro do padrão AISG - Erro nas memórias Flash */
  	public static final byte FLASHERROR = 0x0D;
  	/** Código de erro do padrão AISG - Outros erros de hardware */
  	public static final byte OTHERHWERROR = 0x11;
  	/** Código de erro do padrão AISG - Outros erros de software */
  	public static final byte OTHERSWERROR = 0x12;
  	/** Código de erro do padrão AISG - Erro na memória RAM */
  	public static final byte RAMERROR = 0x15;
  	/** Código de erro do padrão AISG - Segmentos de arquivos fora de sequência*/
  	public static final byte SEGMENTNOSEQERROR = 0x16;
  	/** Código de erro do padrão AISG - Erro na UART */
  	public static final byte UARTERROR = 0x17;
  	/** Código de erro do padrão AISG - Erro no comando enviado ao dispositivo */
  	public static final byte UNKNOWNCMD = 0x19;
  	
  	
  	/** Código de erro do padrão AISG - Falha de detecção do motor */
  	public static final byte ACTUATORDETECTFAIL = 0x01;
  	/** Código de erro do padrão AISG - [RET]Motor preso de forma permanente */
  	public static final byte ACTUATORJAMPERMANENT = 0x02;
  	/** Código de erro do padrão AISG - [RET]Motor preso de forma temporária */
  	public static final byte ACTUATORJAMTEMPORARY = 0x03;
  	/** Código de erro do padrão AISG - Dispositivo RET não fora calibrado (Somente RET) */
  	public static final byte NOTCALIBRATED = 0x0E;
  	/** Código de erro do padrão AISG - Dispositivo RET não fora escalado (Somente RET) */
  	public static final byte NOTSCALED = 0x0F;
  	/** Código de erro do padrão AISG - [RET]Ângulo de inclinação fora do intervalo*/
  	public static final byte OUTOFRANGE = 0x13;
  	/** Código de erro do padrão AISG - [RET]Posição do RET perdida */
  	public static final byte POSITIONLOST = 0x14;
  	/** Código de erro do padrão AISG - [TMA]TMA Minor Alarm */
	public static final byte TMAALARMMINOR = 0x1A;
  	/** Código de erro do padrão AISG - [TMA]TMA Major Alarm */
	public static final byte TMAALARMMAJOR = 0x1B;
  	/** Código de erro do padrão AISG - [TMA]Erro no ganho */
	public static final byte GAINOUTOFRANGE = 0x1C;
  	
  	// Codigos de erro especificos para a jaybeam (Não pertencem ao padrão)
  	/** Código de erro - Temperatura alta */
  	public static final byte TEMPHIGH = (byte) 0x80;
  	/** Código de erro - Temperatura baixa */
  	public static final byte TEMPLOW = (byte) 0x81;
  	/** Código de erro - Endstop 1 */
  	public static final byte SW1ON = (byte) 0x82;
	/** Código de erro - Endstop 2 */
  	public static final byte SW2ON = (byte) 0x83;
  	/** Código de erro - Erro na leitura da ID única */
  	public static final byte UIDFAIL = (byte) 0x84;
  	
  	/** Número máximo de caracteres aceitos para o número de série do dispositivo. */
  	public static final int MAX_SNO_LEN = 17;
  	/** Número máximo de caracteres aceitos para o código de fabricante do dispositivo. */
  	public static final int MAX_VDR_LEN = 2;
  	/** Número máximo de caracteres aceitos para o número de modelo do dispositivo. */
  	public static final int MAX_MOD_LEN = 15;
  	
  	/** Tamanho referente a data da instalação no comando GET_DATA */
  	public static final int MAXINSDATE = 6;
  	/** Tamanho referente ao id da instalação no comando GET_DATA */
  	public static final int MAXINSID = 5;
  	/** Tamanho referente ao id da estação base no comando GET_DATA */
  	public static final int MAXBASEID = 12;
  	/** Tamanho referente ao setor no comando GET_DATA */
  	public static final int MAXSECTID = 4;
  	
  	/** Número máximo de códigos de erros implementados na aplicação */
  	public static final int MAXDEFINEDFIELDS = 21;
  	/** Número máximo de códigos possíveis de erros de uma unidade */
  	public static final int MAXERRORS = 25;
  	/** Número máximo de taxas de transferência suportadas */
  	public static final int MAXBITRATES = 3;
  	/** Tempo limite que uma unidade pode permanecer sem dar resposta antes que seja desligada */
  	public static final long LINEDEADTIMEOUT = 60000;
  	/** Tempo limite que uma unidade pode permanecer sem receber frames */
  	public static final long NOFRAMESTIMEOUT = 10000;
  	/** Memória reservada para uso do usuário */
  	public static final int MAXMEMSIZE = 2048;
  	/** Número máximo de entradas do log de alarmes */
  	public static final int MAXLOGSIZE = 70;
  	public static final int MAXIFRAMEBUFFER = 512;
  	public static final int MAXWINDOW = 3;
  	
  	/** Máximo tamanho esperado para o nome de um fabricante */
  	public static final int MAXVENDORNAMELENGTH = 20;
  	
  	/** Código de dispositivo */
  	public static final byte RET = 1;
  	/** Código de dispositivo */
  	public static final byte TMA = 2;
  	/** Código de dispositivo */
  	public static final byte RET3 = 3;
  	/** Código de dispositivo */
  	public static final byte TMB = 4;
  	
  	/** Descrição dos dispositivo, comparado com o número de enumeração do padrão AISG */
  	public static final String[] DEVTYPE =
  		{"RET", "TMA", "RET, Type 3", "TMB"};
	/** Descrição dos dispositivo, comparado com o número de enumeração do padrão AISG */
  	public static String[] DEVTYPESHORT =
  		{"RET  ", "TMA  ", "RET3 ", "TMB  "};

  	/** Códigos dos fabricantes, comparados com o número de enumeração */
  	public static String[] VDRCODE =
  		{"AA", "AC", "AD", "AL", "AN", "AT", "AR", "AV", "BW", "CT", "CX", "CS", "DA", "DB", "EB", "EM", "ET", "ER", "EY", "FI", "FO", "FR", "GN", "HI", "HS", "JB", "JQ", "KA", "KL", "KM", "LA", "LG", "LU", "MA", "MI", "MO", "NK", "NN", "PW", "QU", "RA", "RE", "RF", "RY", "SH", "SM", "SI", "TH", "VX", "XH"};
  	/** Nomes compactos dos fabricantes, comparados com o número de enumeração */
	public static String[] VDRNAMESHORT =
  		{"Alcatel", "ADC", "Alan Dick & Co.", "Allgon Systemes AB", "Andrew Corporation", "Antenova", "Argus", "Avitec AB", "Böke & Walterfang", "Celletra", "Cellmax", "CSA", "DAPA Systèmes", "Decibel Products", "Elektrobit", "EMS Technologies", "ETSA", "Ericsson", "Eyecom", "Filtronic", "Forem spa", "Fractus", "Gamma Nu", "Hitachi Cable Co.", "Huber + Suhner", "Jaybeam", "Jacquelot", "Kathrein KG", "K & L Microwave", "KMW", "LGP Allgon AB", "LGP AB", "Lucent", "MAT Equipement", "Mitec", "Motorola", "Nokia", "Nortel Networks", "PowerWave", "Quintel", "Racal Antennas", "REMEC", "RFS", "RYMSA", "Sheffield University", "Siemens AG", "Sigma Wireless", "Thales Antennas", "Voxaura", "Xian Haitian"};
  	/** Nomes dos fabricantes, comparados com o número de enumeração */
	public static String[] VDRNAME =
  		{"Alcatel", "ADC, Inc", "Alan Dick & Co. Ltd", "Allgon Systems AB", "Andrew Corporation", "Antenova Ltd.", "Argus Technologies (Australia) Pty", "Avitec AB", "Böke & Walterfang Ltd.", "Celletra, Inc.", "Cellmax Technologies", "CSA Ltd.", "DAPA Systèmes SA", "Decibel Products Inc.", "Elektrobit Ltd.", "EMS Technologies, Inc.", "ETSA", "Ericsson", "Eyecom Technologies", "Filtronic Ltd.", "Forem spa", "Fractus SA", "Gamma Nu Inc.", "Hitachi Cable Co. Ltd.", "Huber + Suhner", "Jaybeam Ltd.", "Jacquelot Technologies", "Kathrein KG", "K & L Microwave Inc.", "KMW Ltd.", "LGP Allgon AB", "LGP AB", "Lucent Technologies", "MAT Equipement", "Mitec Inc.", "Motorola", "Nokia", "Nortel Networks", "PowerWave Technologies Inc.", "Quintel Ltd.", "Racal Antennas Ltd.", "REMEC Inc.", "RFS Inc.", "RYMSA SA", "University of Sheffield", "Siemens AG", "Sigma Wireless Technology Ltd.", "Thales Antennas Ltd.", "Voxaura Technologies Inc.", "Xi'an Haitan Antenna Technologies"};

  	/** Índice no vetor de fabricantes onde a Jaybeam está localizada */
  	public static int JAYBEAMINDEX = 25;
  	/** Índice no vetor de fabricantes onde a Mat Equipment está localizada */
  	public static int MATINDEX = 33;
  
  	/** Índice no vetor de fabricantes onde é identificado que o dispositivo não tem fabricante */
  	public static int NOVENDORINDEX = 1;
  	
  	/** Índice no vetor de fabricantes onde é identificado que o dispositivo teve o fabricante removido */
  	public static int NOVENDORINDEXSET = 2;
  	
  	// endereço do dispositivo
  	private byte addressVal;
  	// serie com 17 caracteres do dispositivo
  	private byte[] serialNoVal;
  	// Número do modelo do dispositivo
  	private byte[] modelNoVal;
  	// Vendor (2 caracteres)
  	private byte[] vendorCodeVal;
  	// Data de instalação
  	private byte[] installDate;
  	// Ids do instalador
  	private byte[] installerID;
  	// Id da estação base
  	private byte[] baseStationID;
  	// Id do setor
  	private byte[] sectorID;
  	// Bit rate suportada
  	private byte[] supportedBitRates;
  	// Bit rate atual
  	private byte currentBitRate;
  	// Old Bit rate atual
  	private byte oldBitRate;
  	// Posicao do vendor no vetor de fabricantes do sistema
  	private int vendorIdx;
  	// Descricao do fabricante como texto
  	private String vendorCodeText;
  	// orientacao da antena
  	private short antennaBearing;
  	// inclinacao mecanica
  	private byte mechaTiltInstalled;

	// Estados do dispositivo
	private boolean enabledStatus;
	private boolean comStatus;
	private boolean resetReceived;
	private String hwVersion;
	private String swVersion;
	private byte devType;
	private byte[] errors;
  	/**
  	 * Kept in 0..7 by the modulo-eight helpers and, for non-negative input, by the setters.
  	 */
  	private byte sequenceNumberSend;
  	private byte sequenceNumberReceived;
  	// Flag que indica se o sistema está esperando apenas um FRMR sem sequencia
  	private boolean FRMRCondition;
  	private byte[] rejectedFrame;
  	// Alarm log
  	private byte[] alarmLog;
  	/**
  	 * Index of the first alarm log byte not yet returned by getUnsentChanges.
  	 */
  	private int alarmLogPointer;
  	// Buffer de até 3 respostas
  	private byte[] iqueue;
  	private byte[] lastFrameSent;
  	
  	// Attributos de gerenciamento da conexão
  	private int rxIframeSize;
  	private int rxWindowSize;
  	private int txIframeSize;
  	private int txWindowSize;
  	
  	// Memória definida pelo usuário
  	private byte[] memorySection;
  	
  	// Valor da lvdt para checar movimentação
  	private short lvdt;
  	// Flags dos endstops no lvdt
  	private boolean sw1;
  	private boolean sw2;
  	
  	// OS PARAMETROS ABAIXO SOMENTE SE APLICAM AOS DISPOSITIVOS DA JAYBEAM
	// Supply Voltage do dispositivo
  	private byte supplyVoltage;
  	// Temperatura do dispositivo
  	private byte temperature;
  	// Contador de frames recebidos com erro desde o primeiro Power ON
  	private short frameErrorCount;
  	// Numero de movimentacoes desde o primero Power ON
  	private short actuatorMoveCount;
	 /** Flag que é ativado caso uma thread de execução queira realizar alguma
		operação no dispositivo, no caso do padrão Jaybeam, onde a thread de
		monitoramento não deve ser capaz de monitorar ou colher dados do
		dispositivo em questão*/
  	private boolean delayingResponse;
  	// Número de vezes consecutivas que o dispositivo não respondeu à polls
  	private int polltimeouts;
  	// Flag que indica se o dispositivo foi visto no barramento
  	private boolean foundInBus;
  	// Flag que indica se o dispositivo deve utilizar seu valor principal, validado por medidas nuestras,
  	// para atualizar o valor exibido. Senão, não utiliza este valor.
  	private boolean showMainValue;
  	
  	/**
  	 * Newest entry at index 0; see addEntryErrorLog.
  	 */
  	private String[] errorLog;

  
  	/**
  	 * Método set do campo errorLog
  	 */
  	public void setStringArrayErrorLog(String[] errorLog)
  	{
  		this.errorLog=errorLog;
  	}

  	/**
  	 * Método get do campo errorLog
  	 */
  	public String[] getStringArrayErrorLog()
  	{
  		return errorLog;
  	}

  	/**
  	 * Método que retorna todas as mensagens do log de alarmes, separando-as
  	 * por uma quebra de linha e numerando-as, de forma que cada uma ocupe uma linha,
  	 * e a informação seja clara e organizada.
  	 * @return String formatada com todas as mensagens já armazenadas no log de eventos
  	 */
  	public String readErrorLog()
  	{
  		 String result="";
   		 // Null and empty slots are skipped, but numbering follows the slot index, so the list can
   		 // have gaps: entries only in slots 0 and 2 print as "1>" and "3>".
   		 for(int i=0;i<this.errorLog.length;i++)
   		 {
   			  if(this.errorLog[i]!=null && this.errorLog[i].length()!=0)
   			  {
   				  result+=(i+1)+"> "+this.errorLog[i].trim()+"\n";
   			  }
		 }
   		 return result;
  	}

  	/**
  	 * Método que insere uma nova string no log de alarmes, de forma que a mais antiga do log
  	 * sai para dar vaga para uma nova.
  	 * @param entry String que será adicionada ao log de eventos
  	 */
  	public void addEntryErrorLog(String entry)
  	{
  		errorLog[errorLog.length-1]=null;
  		// Shifting from the last slot backwards copies each entry before it is overwritten. The
  		// newest entry ends at index 0, and the one in the last slot (index 14 with the default
  		// 15) is lost. The array needs at least one slot.
  		for(int i=errorLog.length-1;i>0;i--)
  		{
  			errorLog[i]=errorLog[i-1];
  		}
  		errorLog[0]=entry;
  	}

  	/**
  	 * Método set do campo showMainValue
  	 */ 
  	public void setShowMainValue (boolean showMainValue)
  	{
  		this.showMainValue = showMainValue;
  	}
  	
  	/**
  	 * Método get do campo showMainValue
  	 */ 
  	public boolean isShowMainValue ()
  	{
  		return showMainValue;
  	}
  	
  	/**
  	 * Método set do campo foundInBus
  	 */ 
  	public void setFoundInBus (boolean foundInBus)
  	{
  		this.foundInBus = foundInBus;
  	}

  	/**
  	 * Método get do campo foundInBus
  	 */ 
  	public boolean isFoundInBus()
  	{
  		return foundInBus;
  	}
  	
  	/**
  	 * Método set do campo delayingResponse
  	 */ 
  	public void setDelayingResponse (boolean delayingResponse)
  	{
  		this.delayingResponse = delayingResponse;
  	}

  	/**
  	 * Método get do campo delayingResponse
  	 */ 	
  	public boolean isDelayingResponse()
  	{
  		return delayingResponse;
  	}
  	
  	/**
  	 * Método set do campo polltimeouts
  	 */ 
  	public void setPollTimeOuts (int polltimeouts)
  	{
  		this.polltimeouts = polltimeouts;
  	}
  	
  	/**
  	 * Método get do campo polltimeouts
  	 */ 
  	public int getPollTimeOuts()
  	{
  		return polltimeouts;
  	}
  
  	/**
  	 * Método chamado cada vez que a resposta a uma POLL do dispositivo
  	 * demora mais que o tempo estipulado para ser considerado um timeout.
  	 * 
  	 * <br><br>Cada vez que numero de polls for acima de 5, de forma consecutiva,
  	 * é considerado que o dispositivo foi desconectado/
  	 */ 
  	public void pollTimedOut()
  	{
  		// The count starts at 0 and reaches 5 after five timeouts, so the sixth consecutive
  		// timeout marks the unit as not communicating and disabled. The count then restarts at 0,
  		// so another loss again takes six timeouts. foundInBus is left unchanged. Only this method
  		// and setPollTimeOuts change the count.
  		if(polltimeouts==5)
  		{
	  		polltimeouts=0;
  			comStatus = false;
  			enabledStatus = false;
  		}
  		else
  		{
	  		polltimeouts++;
  		}
  	}
  	
  	/**
  	 * Método set do campo lvdt
  	 */  
  	public void setLvdt(short value)
  	{
  		lvdt = value;
  	}

  	/**
  	 * Método get do campo lvdt
  	 */  
  	public short getLvdt()
  	{
  		return lvdt;
  	}
  	
  	/**
  	 * Método set do campo sw1
  	 */  
  	public void setSw1(boolean sw1)
  	{
  		this.sw1 = sw1;
  	}
  	
  	/**
  	 * Método get do campo sw1
  	 */
  	public boolean getSw1()
  	{
  		return sw1;
  	}

  	/**
  	 * Método set do campo sw2
  	 */  	
  	public void setSw2(boolean sw2)
  	{
  		this.sw2 = sw2;
  	}
  	
  	/**
  	 * Método get do campo sw2
  	 */	
  	public boolean getSw2()
  	{
  		return sw2;
  	}

  	/**
  	 * Método set do campo supplyVoltage
  	 */  
  	public void setSupplyVoltage(byte voltage)
  	{
  		supplyVoltage = voltage;
  	}
  	
  	/**
  	 * Método get do campo supplyVoltage
  	 */ 
  	public byte getSupplyVoltage()
  	{
  		return supplyVoltage;
  	}
  	
  	/**
  	 * Método set do campo temperature
  	 */  
  	public void setTemperature(byte value)
  	{
  		temperature = value;
  	}
  	
  	/**
  	 * Método get do campo temperature
  	 */ 
  	public byte getTemperature()
  	{
  		return temperature;
  	}
  	
  	/**
  	 * Método set do campo actuatorMoveCount
  	 */  	
 	public void setActuatorMoveCount(short movecount)
  	{
 		actuatorMoveCount = movecount;
  	}
  	
    /**
  	 * Método get do campo actuatorMoveCount
  	 */
 	public short getActuatorMoveCount()
  	{
 		return actuatorMoveCount;
  	}
  	// FIM DOS PARAMETROS ESPECIFICOS PARA A JAYBEAM
	
 	/**
  	 * Método set do campo frameErrorCount
  	 */   	
 	public void setFrameErrorCount(short fecount)
  	{
 		this.frameErrorCount = fecount;
  	}
  	
 	/**
 	 * Método get do campo frameErrorCount
 	 */
 	public short getFrameErrorCount()
  	{
 		return frameErrorCount;
  	}
 	
 	/**
 	 * Método set do campo rxIframeSize
 	 */
 	public void setRxIframeSize(int iframesize)
 	{
 		rxIframeSize = iframesize;
 	}
 	
 	/**
 	 * Método get do campo rxIframeSize
 	 */
 	public int getRxIframeSize()
 	{
 		return rxIframeSize;
 	}
 	
 	/**
 	 * Método set do campo rxWindowSize
 	 */
 	public void setRxWindowSize(int windowsize)
 	{
 		rxWindowSize = windowsize;
 	}
 	
 	/**
 	 * Método get do campo rxWindowSize
 	 */
 	public int getRxWindowSize()
 	{
 		return rxWindowSize;
 	}
 	
 	/**
 	 * Método set do campo txIframeSize
 	 */
 	public void setTxIframeSize(int iframesize)
 	{
 		txIframeSize = iframesize;
 	}
 	
 	/**
 	 * Método get do campo txIframeSize
 	 */
 	public int getTxIframeSize()
 	{
 		return txIframeSize;
 	}
 	
 	/**
 	 * Método set do campo txWindowSize
 	 */
 	public void setTxWindowSize(int windowsize)
 	{
 		txWindowSize = windowsize;
 	}
 	
 	/**
 	 * Método get do campo txWindowSize
 	 */
 	public int getTxWindowSize()
 	{
 		return txWindowSize;
 	}
 	
 	/**
 	 * Método set do campo rejectedFrame
 	 */
 	public void setRejectedFrame(byte[] frame)
 	{
 		rejectedFrame = frame;
 	}
 	
 	/**
 	 * Método get do campo rejectedFrame
 	 */
 	public byte[] getRejectedFrame()
 	{
 		return rejectedFrame;
 	}
 	
 	/**
 	 * Método set do campo iqueue
 	 * @param queue O novo valor do campo iqueue
 	 */
 	public void setIqueue(byte[] queue)
 	{
 		this.iqueue = queue;
 	}
 	
 	/**
 	 * Método get do campo iqueue
 	 */
 	public byte[] getIqueue()
 	{
 		return iqueue;
 	}
 	
 	/**
 	 * Método set do campo lastFrameSent
 	 */
 	public void setLastFrameSent(byte[] frame)
 	{
 		lastFrameSent = frame;
 	}
 	
 	/**
 	 * Método get do campo lastFrameSent
 	 */
 	public byte[] getLastFrameSent()
 	{
 		return lastFrameSent;
 	}

 	/**
 	 * Método responsável por recuperar a lista de possiveis erros enviados
 	 * pelo dispositivo para interface gráfica.
 	 * @return Uma String com todos os erros de uma unidade
 	 */
 	public String getErrorsText()
 	{
 		String text = "";
 		
 		// Each stored code adds one line, in stored order. A code with no branch below adds
 		// nothing, so the text can list fewer lines than errors.length.
 		for (int i = 0; errors != null && i < errors.length; i++)
 		{
 			if (errors[i] == Device.ACTUATORDETECTFAIL)
 			{
 				text += "RET Actuator Detection Fail\n";
 			}
 			else if (errors[i] == Device.ACTUATORJAMPERMANENT)
 			{
 				text += "RET Actuator Jam Permanent\n";
 			}
 			else if (errors[i] == Device.ACTUATORJAMTEMPORARY)
 			{
 				text += "RET Actuator Jam Temporary\n";
 			}
 			else if (errors[i] == Device.BLOCKNOSEQERROR)
 			{
 				text += "Block No. Sequence Error\n";
 			}
 			else if (errors[i] == Device.BUSY)
 			{
 				text += "Busy\n";
 			}
 			else if (errors[i] == Device.CHECKSUMERROR)
 			{
 				text += "Checksum Error\n";
 			}
 			else if (errors[i] == Device.COMMANDSEQERROR)
 			{
 				text += "Command Sequence Error\n";
 			}
 			else if (errors[i] == Device.DATAERROR)
 			{
 				text += "Data Error\n";
 			}
 			else if (errors[i] == Device.DEVDISABLED)
 			{
 				text += "Device Disabled\n";
 			}
 			else if (errors[i] == Device.EEPROMERROR)
 			{
 				text += "EEPROM Error\n";
 			}
 			else if (errors[i] == Device.FLASHERASEERROR)
 			{
 				text += "Flash Erase Error\n";
 			}
 			else if (errors[i] == Device.FLASHERROR)
 			{
 				text += "Flash Error\n";
 			}
 			else if (errors[i] == Device.NOTCALIBRATED)
 			{
 				text += "RET Not Calibrated\n";
 			} 			
 			else if (errors[i] == Device.NOTSCALED)
 			{
 				text += "RET Not Scaled\n";
 			}
 			else if (errors[i] == Device.OTHERHWERROR)
 			{
 				text += "Other Hardware Error\n";
 			} 			
 			else if (errors[i] == Device.OTHERSWERROR)
 			{
 				text += "Other Software Error\n";
 			}
 			else if (errors[i] == Device.OUTOFRANGE)
 			{
 				text += "RET Tilt Out of Range\n";
 			} 			
 			else if (errors[i] == Device.POSITIONLOST)
 			{
 				text += "RET Position Lost\n";
 			}
 			else if (errors[i] == Device.RAMERROR)
 			{
 				text += "RAM Error\n";
 			} 			
 			else if (errors[i] == Device.SEGMENTNOSEQERROR)
 			{
 				text += "Segment No. Sequence Error\n";
 			}
 			else if (errors[i] == Device.UARTERROR)
 			{
 				text += "UART Error\n";
 			}
 			else if (errors[i] == Device.UNKNOWNCMD)
 			{
 				text += "Unknown Command\n";
 			} 			
 			else if (errors[i] == Device.TMAALARMMINOR)
 			{
 				text += "TMA Minor Alarm\n";
 			} 			
 			else if (errors[i] == Device.TMAALARMMAJOR)
 			{
 				text += "TMA Major Alarm\n";
 			} 			
 			else if (errors[i] == Device.GAINOUTOFRANGE)
 			{
 				text += "Gain out of range\n";
 			} 			
 			else if (errors[i] == Device.TEMPHIGH) // ESPECIFICOS PARA JAYBEAM
 			{
 				// These five codes are the bytes 0x80..0x84, which compare equal to a received
 				// byte as the signed values -128..-124.
 				text += "Jaybeam device: Temperature too high\n";
 			} 			
 			else if (errors[i] == Device.TEMPLOW)
 			{
 				text += "Jaybeam device: Temperature too low\n";
 			} 			
 			else if (errors[i] == Device.SW1ON)
 			{
 				text += "Jaybeam device: Switch One reached\n";
 			} 			
 			else if (errors[i] == Device.SW2ON)
 			{
 				text += "Jaybeam device: Switch Two reached\n";
 			}
 			else if (errors[i] == Device.UIDFAIL)
 			{
 				text += "Jaybeam device: Unique ID operation failed\n";
 			}
 		}
 		return text;
 	}
 	
	/**
	 * Método que retorna a unidade para seu estado inicial, desabilitando-a
	 * e excluindo qualquer comunicação de um estado anterior.
	 */
	public void resetSoftwareProcedure()
	{
		enabledStatus = false;
		comStatus = false;
		resetReceived = false;
		// This is an empty array rather than null: toStringArray shows "No Errors" either way, and
		// insertError's else branch appends to it. The alarm log, bit rates, vendor data and poll
		// timeout count are left untouched.
		errors = new byte[0];
		sequenceNumberSend = 0;
		sequenceNumberReceived = 0;
	}
  	
 	/**
 	 * Método set do campo alarmLogPointer
 	 * @param pointer O novo valor do campo alarmLogPointer
 	 */
 	public void setAlarmLogPointer(int pointer)
 	{
 		alarmLogPointer = pointer;
 	}
 	
 	/**
 	 * Método get do campo alarmLogPointer
 	 */
 	public int getAlarmLogPointer()
 	{
 		return alarmLogPointer;
 	}
 	
 	/**
 	 * Método que retorna se a unidade presente é um RET, podendo ser um RET Tipo 1
 	 * ou um RET Tipo 3.
 	 */
 	public boolean isRET()
 	{
 		// Type 1 and Type 3 RET units both count; TMA and TMB do not.
 		return devType == Device.RET || devType == Device.RET3;
 	}
 	
 	/**
 	 * Método get do campo memorySection
 	 * @return the memorySection
 	 */
 	public byte[] getMemorySection()
 	{
 		return memorySection;
 	}

 	/**
 	 * Método set do campo memorySection
 	 * @param ms O novo valor do campo memorySection
 	 */
 	public void setMemorySection(byte[] ms)
 	{
 		memorySection = ms;
 	}
 	
 	/**
 	 * Método para escrever um pedaço de bytes em um dispositivo remoto.
 	 * Caso seja a primeira escrita no dispositivo, cria-se uma porção de memória
 	 * suficiente para armazenar todas as possíveis operações de escrita e leitura.
 	 * 
 	 * @param offset Localização na memória que será modificada 
 	 * @param data O byte array contendo todos os novos bytes assumidos no dispositivo remoto
 	 * @return <Code>boolean</Code> indicando se a escrita aconteceu sem sobrecarga de memória
 	 * ou não.
 	 */
 	public boolean memWrite(int offset, byte[] data)
 	{
 		// An offset at or past MAXMEMSIZE (2048) fails before the memory section is allocated.
 		if (offset >= Device.MAXMEMSIZE)
 		{
 			return false;
 		}
 		
 		// The memory section is allocated on the first read or write at the full MAXMEMSIZE, so
 		// any later offset below 2048 indexes it directly. Bytes never written read back as 0.
 		if (memorySection == null)
 		{
 			memorySection = new byte[Device.MAXMEMSIZE];
 			for (int i = 0; i < Device.MAXMEMSIZE; i++)
 			{
 				memorySection[i] = 0;
 			}
 		}
 		
 		// Bytes are copied one by one, so a write that runs past the end is partial. With offset
 		// 2040 and 16 bytes, the first 8 are stored and then false is returned. Empty data stores
 		// nothing and returns true.
 		for (int i = offset, k = 0; i < (offset + data.length); i++, k++)
 		{
 			if (i < Device.MAXMEMSIZE)
 			{
 				memorySection[i] = data[k];
 			}
 			else
 			{
 				return false;
 			}
 		}
 		
 		return true;
 	}
 	
 	/**
 	 * Método que retorna uma porção de bytes da memória de um dispositivo remoto. Se a leitura de bytes
 	 * extrapola o tamanho da memória máxima da unidade, retorna-se apenas a porção permitida. Isso pode
 	 * ocorrer para não se travar a exibição da porção de memória em uma tabela, pois o numero de colunas
 	 * é pré-definido. 
 	 * 
 	 * <br><br>Caso seja a primeira operação de leitura, o método cria uma porção de memória
 	 * suficiente para armazenar todas as possíveis operações de escrita e leitura.
 	 * 
 	 * @param offset Localização na memória que será lido 
 	 * @param length O número máximo de bytes que inicia na posição informada em offset
 	 * @return byte[] contendo todos os novos bytes assumidos no dispositivo remoto.
 	 * Retorna um <Code>null</Code> caso o <Code>offset</Code> seja inválido.
 	 */
 	public byte[] memRead(int offset, int length)
 	{
 		byte[] result;
 		
 		// An offset at or past MAXMEMSIZE returns null, so callers must handle null as well as a
 		// shorter array than asked for.
 		if (offset >= Device.MAXMEMSIZE)
 		{
 			return null;
 		}
 		
 		if (memorySection == null)
 		{
 			memorySection = new byte[Device.MAXMEMSIZE];
 			for (int i = 0; i < Device.MAXMEMSIZE; i++)
 			{
 				memorySection[i] = 0;
 			}
 		}
 		
 		// Reads are clamped to the end of the memory: offset 2000 with length 100 returns 48 bytes
 		// (2048 - 2000). When offset + length is exactly 2048, both branches give the same size.
 		if ((offset + length) < Device.MAXMEMSIZE)
 		{
 			result = new byte[length];
 		}
 		else
 		{
 			result = new byte[Device.MAXMEMSIZE - offset];
 		}
 		
 		for (int i = offset, k = 0; k < result.length; i++, k++)
 		{
 			result[k] = memorySection[i];
 		}
 		
 		return result;
 	}

	/**
	 * Metodo que atualiza o valor da flag de estado de resetReceived.
	 */	
	public void updateResetReceived(boolean flag)
	{
		this.resetReceived = flag;
	}

	/**
	 * Metodo que informa se a unidade acabou de receber um reset.
	 */
	public boolean isResetReceived()
	{
		return resetReceived;
	}

	/**
	 * Metodo que insere o codigo de erro na lista de erros que já existem para a unidade.
	 */
	public void insertError(byte error)
	{	
		// Codes are kept without duplicates and in arrival order; a repeated code is ignored.
		if (this.errors == null)
		{
			this.errors = new byte[1];
			this.errors[0] = error;
		}
		else
		{
			int found = 0;
			for (int i = 0; i < this.errors.length; i++)
			{
				if (this.errors[i] == error)
				{
					found = 1;
					break;
				}
			}
			if (found == 0)
			{
				byte[] temp = new byte[this.errors.length + 1];

				for (int i = 0; i < this.errors.length; i++)
				{
					temp[i] = this.errors[i];
				}
				temp[temp.length - 1] = error;
				this.errors = temp;
			}
		}
	}

	/**
	 * Metodo que remove um erro da lista erros de um dispositivo.
	 */
	public void removeError(byte error)
	{
		// Every occurrence of the code is removed, and count is how many codes were kept. A null
		// list stays null.
		if(this.errors != null)
		{
			byte[] temp = new byte[this.errors.length]; 
			int count = 0;
	
			for(int i = 0; i < this.errors.length; i++)
			{
				if(this.errors[i] != error)
				{
					temp[count] = this.errors[i];
					count++;
				}
			}
			this.errors = AISGCommResp.trimByteArray(temp, count);
		}
	}
	
	/**
	 * Metodo que informa se um erro especifico está presente na lista de erros de um
	 * dispositivo.
	 */	
	public boolean isErrorPresent(byte error)
	{
		if (this.errors == null)
		{
			return false;
		}
		
		for (int i = 0; i < this.errors.length; i++)
		{
			if (this.errors[i] == error)
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Atualiza o campo errors deste Device.
	 * @param errors os novos erros recebidos
	 */
	public void setErrors(byte[] errors)
	{
		this.errors = errors;
	}

	/**
	 * Retorna os erros atuais do Device.
	 * @return byte array com erros
	 */
	public byte[] getErrors()
	{
		return this.errors;
	}
	
	/**
	 * Grava na ALARM LOG os erros recebidos de um RET Tipo 1.
	 * @param rec o byte0 recebido (Error also on this code)
	 * @param status o byte 1 recebido (Complete status)
	 */
	public void insertAlarmLog(byte rec, byte status)
	{
		if (this.alarmLog == null)
		{
			this.alarmLogPointer = 0;
			this.alarmLog = new byte[2];
			this.alarmLog[0] = rec;
			this.alarmLog[1] = status;
		}
		else if (alarmLog.length < Device.MAXLOGSIZE - 1)
		{
			byte[] temp = new byte[this.alarmLog.length + 2];

			temp[temp.length - 2] = rec;
			temp[temp.length - 1] = status;

			for (int i = 0; i < this.alarmLog.length; i++)
			{
				temp[i] = this.alarmLog[i];
			}

			this.alarmLog = temp;
		}
		else
		{
			// A pointer at the end means getUnsentChanges has already returned every byte. The old
			// entries are dropped, and the log restarts with just the new pair and the pointer at
			// 0.
			if (alarmLogPointer == alarmLog.length)
			{
				this.alarmLogPointer = 0;
				this.alarmLog = new byte[2];
				this.alarmLog[0] = rec;
				this.alarmLog[1] = status;
			}
			else
			{
				// Otherwise the full log slides. The oldest bytes are discarded, the rest move left,
				// and the new pair takes the last two slots, so the size is MAXLOGSIZE.
				byte[] temp = new byte[Device.MAXLOGSIZE];
				int drop = this.alarmLog.length + 2 - Device.MAXLOGSIZE;

				// Every kept byte moves drop places left, so the pointer moves with them and still
				// marks the first unsent byte; e.g. a pointer of 10 becomes 8. Unsent bytes dropped
				// leave it at 0.
				alarmLogPointer = Math.max(0, alarmLogPointer - drop);

				for (int i = drop; i < this.alarmLog.length; i++)
				{
					temp[i - drop] = this.alarmLog[i];
				}
				
				temp[temp.length - 2] = rec;
				temp[temp.length - 1] = status;

				this.alarmLog = temp;
			}
		}
	}

	/**
	 * Limpa o alarm log do dispositivo
	 *
	 */
	public void clearAlarmLog()
	{
		// A null log with pointer 0 is the state insertAlarmLog treats as the first entry.
		this.alarmLog = null;
		this.alarmLogPointer = 0;
	}

	/**
	 * Retorna todas as mudanças de estados a partir do ponteiro do log de alteraçoes
	 * até o fim do log de alteraçoes.
	 * @return array de bytes com as alterações 
	 */
	public byte[] getUnsentChanges()
	{
		// Sized to the log, which appendToAlarmLog may grow past MAXLOGSIZE. The number of bytes
		// actually copied is passed with it to trimByteArray.
		byte[] result = new byte[this.alarmLog == null ? 0 : this.alarmLog.length];
		int count = 0;
		
		if (this.alarmLog != null)
		{
			// Reading consumes. Every byte returned advances alarmLogPointer, so after this loop
			// it equals alarmLog.length and an immediate second call returns no bytes. With a
			// 10-byte log and pointer 6, bytes 6 to 9 are returned and the pointer ends at 10.
			for (int i = this.alarmLogPointer; i < this.alarmLog.length; i++)
			{
				result[count] = this.alarmLog[i];
				this.alarmLogPointer++;
				count++;
			}
		}

		return AISGCommResp.trimByteArray(result, count);
	}

	/**
	 * Anexa um array de alterações ao final do log de alarmes.
	 * @param changes array de alterações
	 */
	public void appendToAlarmLog(byte[] changes)
	{
		// With no log yet, the given array itself becomes the log, so later changes to it by the
		// caller show here. The pointer starts at 0, so all of it counts as unsent.
		if (this.alarmLog == null)
		{
			alarmLogPointer = 0;
			this.alarmLog = changes;
		}
		else
		{
			// Appending does not move alarmLogPointer, so the new bytes are returned by the next
			// getUnsentChanges. No size cap is applied here, unlike insertAlarmLog.
			byte[] temp = new byte[changes.length + this.alarmLog.length];
			
			for (int i = 0; i < this.alarmLog.length; i++)
			{
				temp[i] = this.alarmLog[i];
			}
			
			int k = this.alarmLog.length;
			
			for (int i = 0; i < changes.length; i++)
			{
				temp[k] = changes[i];
				k++;
			}
			
			this.alarmLog = temp;
		}
	}
	
	/**
	 * Retorna o alarm log do dispositivo.
	 */
	public byte[] getAlarmLog()
	{
		return alarmLog;
	}
	
	/**
	 * Anexa um log de alarmes ao dispositivo atual
	 * @param log o log de alarmes para o dispositivo
	 */
	public void setAlarmLog(byte[] log)
	{
		alarmLog = log;
	}

	/**
	 * Construtor padrão da classe Device.
	 */
	public Device()
	{
		serialNoVal = new byte[MAX_SNO_LEN];
		modelNoVal = new byte[MAX_MOD_LEN];
		vendorCodeVal = new byte[MAX_VDR_LEN];
		installDate = new byte[MAXINSDATE];
		installerID = new byte[MAXINSID];
		baseStationID = new byte[MAXBASEID];
		sectorID = new byte[MAXSECTID];
		// Until setSupportedBitRates is called, the unit supports only BR9_6 (code 0), matching
		// the starting current and old rates.
		supportedBitRates = new byte[1];
		this.supportedBitRates[0] = Device.BR9_6;

		for (int i = 0; i < MAX_SNO_LEN; i++)
		{
			this.serialNoVal[i] = 0;
		}

		for (int i = 0; i < MAX_MOD_LEN; i++)
		{
			this.modelNoVal[i] = 0;
		}
		
		for (int i = 0; i < MAXINSDATE; i++)
		{
			this.installDate[i] = 0;
		}
		
		for (int i = 0; i < MAXINSID; i++)
		{
			this.installerID[i] = 0;
		}
		
		for (int i = 0; i < MAXBASEID; i++)
		{
			this.baseStationID[i] = 0;
		}

		for (int i = 0; i < MAXSECTID; i++)
		{
			this.sectorID[i] = 0;
		}

		oldBitRate =  Device.BR9_6;
		currentBitRate =  Device.BR9_6;
		
		// The default vendor is the entry at JAYBEAMINDEX (25), whose code letters and full name
		// are filled in here. vendorIdx, vendorCodeVal and vendorCodeText must agree;
		// setVendorCodeIdx updates all three.
		vendorIdx = Device.JAYBEAMINDEX;		
		vendorCodeVal[1] = (byte)VDRCODE[vendorIdx].charAt(1);
		vendorCodeVal[0] = (byte)VDRCODE[vendorIdx].charAt(0);
		vendorCodeText = VDRNAME[vendorIdx];

		addressVal = 0;
		devType = Device.RET;
		
		// 'default os states estao todos zerados, ou seja, qual quer operacao nova
		// trata a unidade remota como reset. Caso ela nao aceite o modo reset, podera-se
		// mudar os valores de states
		enabledStatus = false;
		comStatus = false;
		hwVersion = "";
		swVersion = "";
		antennaBearing = 0;
		mechaTiltInstalled = 0;
		resetReceived = false;
		alarmLogPointer = 0;
		
		// Inicia o controle dos sequence numbers
		sequenceNumberSend = 0;
		sequenceNumberReceived = 0;
		FRMRCondition = false;		
		rejectedFrame = null;
		
		// Controle sobre janela e tamanho de frames
		// O valor padrao e de 74 bytes
		rxIframeSize = AISGCommResp.BASICIFRAMESIZE;
		rxWindowSize = 1;
		txIframeSize = AISGCommResp.BASICIFRAMESIZE;
		txWindowSize = 1;	
		lastFrameSent = null;
		iqueue = null;		
		
		lvdt = 0;
		sw1 = false;
		sw2 = false;
		supplyVoltage = 0;
		temperature = 0;
		frameErrorCount = 0;
		actuatorMoveCount = 0;
		
		delayingResponse = false;
		polltimeouts = 0;
		// Starting as found keeps a new unit from showing "NOT RESPONDING" in toStringArray until
		// something sets this false.
		foundInBus = true;
		showMainValue = false;
		
		// Fifteen slots, so addEntryErrorLog keeps the fifteen newest entries.
		errorLog=new String[15];
	}

	/**
	 * Atualiza o status de habilitado do device, setando para true os campos
	 * que inicializam sua habilitação.
	 * @param value estado da unidade
	 */
	public void setEnabledStatus(boolean value)
	{
		this.enabledStatus = value;
	}
	
	/**
	 * Atualiza o status de "comunicavel" do device. Caso a unidade volte a se
	 * comunicar, ela também é marcada como vista no barramento.
	 * @param value estado da unidade
	 */
	public void setComStatus(boolean value)
	{
		// Only true is copied to foundInBus. Passing false leaves foundInBus as it was, so a unit
		// can be not communicating yet still found.
		if(value == true)
		{
			this.foundInBus=value;
		}
		this.comStatus = value;
	}

	/**
	 * Atualiza o campo hwVersion deste Device.
	 * @param hwVersion a nova versão de HW
	 */
	public void setHwVersion(String hwVersion)
	{
		this.hwVersion = hwVersion;
	}
	
	/**
	 * Atualiza a flag de controle da condição FRMR.
	 * @param condition se a unidade está na condição FRMR
	 */
	public void setFRMRCondition(boolean condition)
	{
		FRMRCondition = condition;
	}
	
	/**
	 * Retorna a flag de controle da condição FRMR.
	 * @return <Code>boolean</Code> indicando se a unidade está
	 * na condição FRMR
	 */
	public boolean getFRMRCondition()
	{
		return FRMRCondition;
	}
	/**
	 * Atualiza o campo swVersion deste Device.
	 * @param swVersion a nova versão de SW
	 */
	public void setSwVersion(String swVersion)
	{
		this.swVersion = swVersion;
	}
	
	/**
	 * Atualiza o campo sequenceNumberSend deste Device.
	 * @param value novo valor
	 */
	public void setSequenceNumberSend(byte value)
	{
		// Java's % keeps the sign of the dividend, so 10 gives 2 but -1 stays -1; only
		// non-negative inputs land in 0..7. The increment and decrement helpers mask with 0x07, so
		// -1 is read there as 7.
		this.sequenceNumberSend = (byte)(value%8);
	}
	
	/**
	 * Atualiza o campo sequenceNumberReceived deste Device.
	 * @param value novo valor
	 */
	public void setSequenceNumberReceived(byte value)
	{
		// Same modulo rule as setSequenceNumberSend: 9 gives 1.
		this.sequenceNumberReceived = (byte)(value%8);
	}
	
	/**
	 * Retorna o seqnum send atual do device.
	 * @return seqnum send
	 */
	public byte getSequenceNumberSend()
	{
		return this.sequenceNumberSend;
	}
	
	/**
	 * Retorna o seqnum atual do device.
	 * @return seqnum
	 */
	public byte getSequenceNumberReceived()
	{
		return this.sequenceNumberReceived;
	}
	
	/**
	 * Retorna o Bit Rate atual configurado entre master e slave.
	 * @return Bit Rate atual entre master e slave
	 */
	public byte getCurrentBitRate()
	{
		return this.currentBitRate;
	}	
	
	/**
	 * Retorna o Bit Rate anteriormente utilizado entre master e slave.
	 * @return Bit Rate anteriormente utilizado entre master e slave
	 */
	public byte getOldBitRate()
	{
		return this.oldBitRate;
	}	
	
	/**
	 * Atualiza o campo currentBitRate deste Device.
	 * @param value novo valor
	 */
	public void setCurrentBitRate(byte value)
	{
		// Values other than the three bit rate codes are ignored and the previous rate is kept;
		// setOldBitRate follows the same rule.
		if (value == Device.BR9_6 || value == Device.BR38_4 || value == Device.BR115_2)
		{
			this.currentBitRate = value;
		}
	}

	/**
	 * Atualiza o campo oldBitRate deste Device.
	 * @param value novo valor
	 */
	public void setOldBitRate(byte value)
	{
		if (value == Device.BR9_6 || value == Device.BR38_4 || value == Device.BR115_2)
		{
			this.oldBitRate = value;
		}
	}
	
	/**
	 * Atualiza o campo bitRates supportados deste device.
	 * @param value novo valor
	 */
	public void setSupportedBitRates(byte[] value)
	{
		this.supportedBitRates = value;
	}

	/**
	 * Retorna a lista de Bit Rates suportados pelo dispositivo (unidade remota).
	 * @return os Bit Rates suportados
	 */
	public byte[] getSupportedBitRates()
	{
		return this.supportedBitRates;
	}

	/**
	 * Retorna o Bit Rate maximo que um dispositivo (unidade remota) pode operar.
	 * @return o Bit Rate maximo
	 */
	public byte getMaxSupportedBitRate()
	{
		// Starting at 0 (BR9_6) means an empty list yields BR9_6. The largest code wins, which
		// relies on the codes rising with speed: BR9_6 is 0, BR38_4 is 1, BR115_2 is 2.
		byte result = 0;
		
		for(int i = 0; i < this.supportedBitRates.length; i++)
		{
			if (this.supportedBitRates[i] > result)
			{
				result = this.supportedBitRates[i];
			}
		}
		
		return result;
	}
	
	/**
	 * Verifica se o BR informado como parametro está contido na lista de bitrates
	 * possiveis de ser utilizados pela unidade.
	 * @param br bit rate que se quer verificar se é suportado
	 * @return se o BR é suportado (true) ou não (false).
	 */
	public boolean isSupportedBitRate(byte br)
	{
		for(int i = 0; i < this.supportedBitRates.length; i++)
		{
			if (this.supportedBitRates[i] == br)
			{
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Método que incrementa a variável seqNumSend, referente ao sequence number
	 * da unidade atual, de forma com que fique na janela escolhida e que não
	 * estoure o numero maximo de frames permitido pela janela de 3, apenas
	 */
	public void incrementSequenceNumberSend()
	{
		this.sequenceNumberSend = this.incrementModuloEight(this.sequenceNumberSend);
	}

	/**
	 * Método que incrementa a variável seqNumReceived, referente ao sequence number esperado
	 * a unidade atual que está sendo gerenciada e  mantem-no dentro da janela permitida de "0" à "7",
	 * ou seja 8 frames. Entretanto, o tamanho real da janela é 3.
	 */
	public void incrementSequenceNumberReceived()
	{
		this.sequenceNumberReceived = this.incrementModuloEight(this.sequenceNumberReceived);
	}
	
	/**
	 * Método que decrementa a variável seqNumSend, referente ao sequence number
	 * da unidade atual, de forma com que fique na janela escolhida.
	 * 
	 * <br><br>O método é utilizado em caso de perda de frames salvos na lista de frames eviados.
	 */
	public void decreaseSequenceNumberSend()
	{
		this.sequenceNumberSend = this.decreaseModuloEight(this.sequenceNumberSend);
	}

	/**
	 * Método que decrementa a variável seqNumReceived, referente ao sequence number esperado
	 * dentro da janela de 8, ou seja, 0 até 7.
	 */
	public void decreaseSequenceNumberReceived()
	{
		this.sequenceNumberReceived = this.decreaseModuloEight(this.sequenceNumberReceived);
	}

	/**
	 * Retorna o valor do sequence number atual incrementado em 1 e dentro da
	 * janela de 0 a 7
	 * @param value valor atual de um seq number
	 * @return novo valor do seq number atualizado
	 */
	private byte incrementModuloEight(byte value)
	{
		// Masking to the low three bits maps any byte, even a negative one, into 0..7 before
		// stepping. 7 wraps to 0, and 0x0F is first reduced to 7 and then gives 0.
		value &= 0x07;
		
		if(value != 7)
		{
			return (byte)(value+1);
		}
		else
		{
			return 0x00;
		}
	}

	/**
	 * Retorna o valor do sequence number atual decrementado em 1 e dentro da
	 * janela de 0 a 7
	 * @param value valor atual de um seq number
	 * @return novo valor do seq number atualizado
	 */	
	private byte decreaseModuloEight(byte value)
	{
		// Same mask as incrementModuloEight. 0 wraps back to 7, and 5 gives 4.
		value &= 0x07;
		
		if(value != 0)
		{
			return (byte)(value - 1);
		}
		else
		{
			return 0x07;
		}
	}
	
	/**
	 * Atualiza o campo serialNoVal deste Device.
	 * @param value novo valor
	 */
	public void setSerialNoVal(byte[] value)
	{
		this.serialNoVal = value;
	}

	/**
	 * Atualiza o campo modelNoVal deste Device.
	 * @param value novo valor
	 */
	public void setModelNoVal(byte[] value)
	{
		this.modelNoVal = value;
	}

	/**
	 * Atualiza o campo installDate deste Device.
	 * @param value novo valor
	 */
	public void setInstallDate(byte[] value)
	{
		this.installDate = value;
	}

	/**
	 * Atualiza o campo installerID deste Device.
	 * @param value novo valor
	 */
	public void setInstallerID(byte[] value)
	{
		this.installerID = value;
	}

	/**
	 * Atualiza o campo baseStationID deste Device.
	 * @param value novo valor
	 */

	public void setBaseStationID(byte[] value)
	{
		this.baseStationID = value;
	}

	/**
	 * Atualiza o campo sectorID deste Device.
	 * @param value novo valor
	 */	
	public void setSectorID(byte[] value)
	{
		this.sectorID = value;
	}

	/**
	 * Atualiza o campo antennaBearing deste Device.
	 * @param value novo valor
	 */
	public void setAntennaBearing(short value)
	{
		this.antennaBearing = value;
	}

	/**
	 * Atualiza o campo mechaTiltInstalled deste Device.
	 * @param value novo valor
	 */	
	public void setMechanicalTilt(byte value)
	{
		this.mechaTiltInstalled = value;
	}

	/**
	 * Atualiza o campo vendorCodeVal deste Device.
	 * @param value novo código de fabricante
	 */	
	public void setVendorCodeIdx(int value)
	{
		this.vendorIdx = value;
		
		// Indexes NOVENDORINDEX (1) and NOVENDORINDEXSET (2) act as markers: the code bytes become
		// 0,0 and 0xFF,0xFF instead of letters. vendorCodeText is still taken from VDRNAME at that
		// index. The value must be 0..49, the size of VDRCODE and VDRNAME.
		if (value == Device.NOVENDORINDEX)
		{
			this.vendorCodeVal[1] = 0;
			this.vendorCodeVal[0] = 0;
		}
		else if (value == Device.NOVENDORINDEXSET)
		{
			this.vendorCodeVal[1] = (byte)-1;
			this.vendorCodeVal[0] = (byte)-1;
		}
		else
		{
			// Each vendor code is two letters, one byte each, so the char-to-byte cast keeps them
			// whole.
			this.vendorCodeVal[1] = (byte)VDRCODE[this.vendorIdx].charAt(1);
			this.vendorCodeVal[0] = (byte)VDRCODE[this.vendorIdx].charAt(0);
		}
		
		vendorCodeText = VDRNAME[this.vendorIdx];
	}

	/**
	 * Atualiza o campo addressVal deste Device.
	 * @param value novo endereço
	 */
	public void setAddressVal(byte value)
	{
		this.addressVal = value;
	}

	/**
	 * Atualiza o campo devType deste Device.
	 * @param value novo tipo do dispositivo
	 */
	public void setDevType(byte value)
	{
		this.devType = value;
	}

	/**
	 * Consulta se o dispositivo foi habilitado e em que estado ele está.
	 * @return true caso esteja habilitado e false, caso contrário.
	 */
	public boolean getEnabledStatus()
	{
		return this.enabledStatus;
	}
	
	/**
	 * Consulta se o dispositivo está se comunicando ou foi dado como ido.
	 * @return true caso esteja se comunicando, ou false, caso contrário.
	 */
	public boolean getComStatus()
	{
		return this.comStatus;
	}
	
	/**
	 * Retorna a versão do hardware do dispositivo
	 * @return String com a versão do hardware.
	 */
	public String getHwVersion()
	{
		return this.hwVersion;
	}
	
	/**
	 * Retorna a versão do software do dispositivo
	 * @return String com a versão do software.
	 */
	public String getSwVersion()
	{
		return this.swVersion;
	}
	
	/**
	 * Retorna o endereço do dispositivo.
	 * @return endereço
	 */

	public byte getAddressVal()
	{
		return this.addressVal;
	}

	/**
	 * Retorna o tipo do dispositivo.
	 * @return <Code>byte</Code> representando o tipo do dispositivo
	 */
	public byte getDevType()
	{
		return this.devType;
	}

	/**
	 * Retorna o campo serialNoVal deste Device.
	 * @return byte[]
	 */
	public byte[] getSerialNoVal()
	{
		return this.serialNoVal;
	}

	/**
	 * Retorna o campo modelNoVal deste Device.
	 * @return byte[]
	 */
	public byte[] getModelNoVal()
	{
		return this.modelNoVal;
	}

	/**
	 * Retorna o campo installDate deste Device.
	 * @return byte[]
	 */
	public byte[] getInstallDate()
	{
		return this.installDate;
	}

	/**
	 * Retorna o campo installerID deste Device.
	 * @return byte[]
	 */
	public byte[] getInstallerID()
	{
		return this.installerID;
	}

	/**
	 * Retorna o campo baseStationID deste Device.
	 * @return byte[]
	 */	
	public byte[] getBaseStationID()
	{
		return this.baseStationID;
	}

	/**
	 * Retorna o campo sectorID deste Device.
	 * @return byte[]
	 */
	public byte[] getSectorID()
	{
		return this.sectorID;
	}
	
	/**
	 * Returna o valor registrado como antenna bearing do dispositivo.
	 * @return short antenna bearing
	 */
	public short getAntennaBearing()
	{
		return this.antennaBearing;
	}
	
	/**
	 * Returna o valor registrado como o ângulo mecânico do dispositivo.
	 * @return byte mechanical tilt
	 */	
	public byte getMechanicalTilt()
	{
		return this.mechaTiltInstalled;
	}

	/**
	 * Retorna o campo vendorCodeVal deste Device.
	 * @return byte[]
	 */	
	public byte[] getVendorCodeVal()
	{
		return this.vendorCodeVal;
	}


	/**
	 * Retorna a combinação do vendor code e do serial number do dispositivo.
	 * @return byte[] contendo a unique ID do dispositivo, ou seja o identificador
	 * unico(UID)
	 */
	public byte[] getUniqueID()
	{
		// The unique ID is the two vendor code bytes followed by the serial number; with the
		// default 17-byte serial it is 19 bytes. vendorCodeVal must hold at least two bytes.
		byte[] result = new byte[2 + this.serialNoVal.length];
		
		for(int i = 0; i < 2; i++)
		{
			result[i] = this.vendorCodeVal[i];
		}
			
		for(int i = 2; i < result.length; i++)
		{
			result[i] = this.serialNoVal[i - 2];
		}

		return result;
	}
	
	/**
	 * Retorna um String com as informações da Unique ID concatenadas.
	 * @return String unique ID
	 */
	public String getUniqueIDString()
	{
		// trim drops leading and trailing characters up to space, which includes the zero bytes
		// padding an unused serial tail. A serial "12345" with 12 zero bytes gives the two vendor
		// letters plus "12345". The String is built with the platform default charset.
		return new String(getUniqueID()).trim();
	}

	/**
	 * Retorna o campo vendorCodeText deste Device.
	 * @return String
	 */
	public String getVendorCodeText()
	{
		return this.vendorCodeText;
	}

	/**
	 * Retorna o índice do vendor code deste Device.
	 * @return int índice
	 */
	public int getVendorIdx()
	{
		return this.vendorIdx;
	}
	
	/**
	 * To be equal two devices must have the same serialNoVal and vendorCodeVal.
	 * @param device Device to be comparated
	 * @return true if unique id is equal
	 */
	public boolean equalsUniqueID(Device device)
	{
		// Equal only if the serial and vendor code bytes match in length and content; vendorIdx
		// and the vendor name are not compared.
		if (!arrayEquals(this.serialNoVal, device.getSerialNoVal()))
		{
			return false;
		}
		if (!arrayEquals(this.vendorCodeVal, device.getVendorCodeVal()))
		{
			return false;
		}

		return true;
	}

	/**
	 * Faz a comparação de duas unidades checando se seus arrays de bytes são iguais.
	 * @param a o primeiro array
	 * @param b o segundo array
	 * @return <Code>boolean</Code> indicando se os arrays são iguais, um por um
	 */
	private boolean arrayEquals(byte[] a, byte[] b)
	{
 		// Both arrays must be non-null; arrays of different length are never equal.
 		if (a.length == b.length)
		{
	
			for (int i = 0; i < a.length; i++)
			{
				if (a[i] != b[i])
				{
					return false;
				}
			}
		}
		else
		{
			return false;
		}

		return true;
	}

	/**
	 * Representacao textual (vendor code e serie).
	 * 
	 * @return texto (vendor code)(serie)
	 */
	public String toString()
	{
		// Same trimming as getUniqueIDString, but the vendor code and serial are trimmed
		// separately before joining.
		return new String(this.vendorCodeVal).trim() + new String(serialNoVal).trim();
	}

	/**
	 * Representação compacta da unidade.
	 * <br><br>Eh um vetor com as strings a serem exibidas na tabela:
	 * endereço, tipo, vendor, empty, estação base, setor, conexão, erros.
	 * @return vetor de String com as informações da unidade
	 */
	public String[] toStringArray()
	{
		// first we get the address the string we want
		String address = Integer.toString(this.addressVal & 0x00FF);
		// The address is shown unsigned and zero-padded to three digits: 5 gives "005", and a byte
		// of -56 gives "200".
		while(address.length() < 3)
		{
			address = "0" + address;
		}
		
		// and then the type
		String type = DEVTYPESHORT[(this.devType & 0x00FF) - 1];
		
		// now the vendor name
		String vendorName = VDRNAMESHORT[this.vendorIdx];
		
		// item abaixo separa a serie do devia do UID que eh inserido na aba monitoramento
		// de forma individual entre espaços
		String model = "";
		
		// now we get the base station
		String baseStation = new String(this.baseStationID).trim();
		
		// now we get the sector
		String sector = new String(this.sectorID).trim();

		// now handles the communication status
		String connection = "";
		
		if (this.comStatus)
		{
			connection = "YES";
		}
		else
		{
			// The trailing space keeps "NO " the same width as "YES".
			connection = "NO ";
		}
		
		String errorsText;
		int errorCount;

		// by default no error
		if(!this.foundInBus)
		{
			// A unit not seen on the bus shows "NOT RESPONDING" whatever errors it still holds.
			errorsText = "NOT RESPONDING";
		}
		else if(this.errors==null)
		{
			errorsText = "No Errors";
		}
		else
		{
			errorCount=this.errors.length;
			if(errorCount==0)
			{
				errorsText = "No Errors";
			}
			else if(errorCount==1)
			{
				errorsText = "1 Error";
			}
			else
			{
				errorsText = Integer.toString(errorCount) + " Errors";
			}
		}

		// The element order is the table's column order: address, type, vendor name, the empty model,
		// base station, sector, connection, errors. type comes from DEVTYPESHORT[devType - 1], which
		// holds only for devType 1 to 4.
		return new String[]{address, type, vendorName, model, baseStation, sector, connection, errorsText};
	}


	/**
	 * Para monitor.
	 * Representacao de todos os attributos (separados por linhas) a serem
	 * salvos num arquivo para resumir o estado da Device (e seus attributos).
	 * 
	 * @return texto
	 */
	public String toStringAllAttributes()
	{
		// One value per line in a fixed order; adding or moving a line shifts every field after
		// it. The last line, resetReceived, has no newline.
		String attributes = "";

		attributes += Integer.toString(this.addressVal & 0x00FF) + "\n";

		attributes += Integer.toString(this.devType & 0x00FF) + "\n";

		attributes += Integer.toString(this.vendorIdx) + "\n";

		attributes += AISGCommResp.displayByteArrayTxtArea(this.serialNoVal) + "\n";
			
		// Empty versions, errors and alarm log are written as "---" so every field still takes
		// exactly one line.
		if(this.hwVersion.length()==0)
			attributes+= "---" + "\n";
		else
			attributes += this.hwVersion + "\n";

		if(this.swVersion.length()==0)
			attributes+= "---" + "\n";
		else
			attributes += this.swVersion + "\n";

		attributes += this.comStatus + "\n";

		attributes += this.enabledStatus + "\n";

		attributes+= AISGCommResp.displayByteArrayTxtArea(this.supportedBitRates) + "\n";
		attributes+= Integer.toString(this.currentBitRate & 0x00FF) + "\n";	
		
		// Masking writes the bearing unsigned: a stored -1 becomes 65535.
		attributes+= Integer.toString(this.antennaBearing & 0xFFFF) + "\n";
		
		// The tilt is written unsigned too: -10 becomes 246.
		attributes+= Integer.toString(this.mechaTiltInstalled & 0xFF) + "\n";
		
		attributes += AISGCommResp.displayByteArrayTxtArea(this.modelNoVal) + "\n";
		attributes += AISGCommResp.displayByteArrayTxtArea(this.installDate) + "\n";
		attributes += AISGCommResp.displayByteArrayTxtArea(this.installerID) + "\n";
		attributes += AISGCommResp.displayByteArrayTxtArea(this.baseStationID) + "\n";
		attributes += AISGCommResp.displayByteArrayTxtArea(this.sectorID) + "\n";

		if(this.errors == null || this.errors.length == 0)
			attributes+= "---" + "\n";
		else
			attributes += AISGCommResp.displayByteArrayTxtArea(this.errors) + "\n";

		if(this.alarmLog == null || this.alarmLog.length == 0)
			attributes+= "---" + "\n";
		else
			attributes += AISGCommResp.displayByteArrayTxtArea(this.alarmLog) + "\n";

		// The pointer is written after the log, so the text also records which bytes
		// getUnsentChanges has not yet returned.
		attributes+= Integer.toString(this.alarmLogPointer) + "\n";
		
		attributes+= Integer.toString(this.sequenceNumberSend & 0x00FF) + "\n";
		
		attributes+= Integer.toString(this.sequenceNumberReceived & 0x00FF) + "\n";

		attributes += this.resetReceived;
		
		return attributes;
	}

	/**
	 * Percorre o vetor de dispositivos gerenciados procurando por um dispositivo que
	 * tenha o endereço informado.
	 * @param v Vetor no qual será realizada a busca
	 * @param address Endereço a ser informado
	 * @return Retorna o indice do vetor
	 */
	public static int sweepManagedDevicesByAddress(Vector v, byte address)
	{
		// The first device with that address wins; -1 means none. Every element must be a Device,
		// or the cast throws.
		for (int i = 0; i < v.size(); i++)
		{
			if (((Device) v.elementAt(i)).getAddressVal() == address)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Percorre o vetor de dispositivos gerenciados informando se um determinado UID
	 * existe no mesmo ou não.
	 * <br><br>Cada UID é formado pelo conjunto de vendor code + serial number.
	 * 
	 * @param v Vetor no qual será realizada a busca
	 * @param serialNo Serial que compõe o UID
	 * @param vendorIdx Vendor ID que compõe o UID
	 * @return Retorna o indice do vetor que contém o UID informado como parametro
	 */
	public static int sweepManagedDevicesByUniqueID(Vector v, byte[] serialNo, int vendorIdx)
	{
		for (int i = 0; i < v.size(); i++)
		{
			// Here the vendor is matched by index, not by code bytes. The serial must match in
			// length as well as content, so a serial shorter than the stored one never matches.
			// The first match wins; -1 means none.
			if (
				((Device) v.elementAt(i)).getVendorIdx() == vendorIdx &&
				Device.byteArrayEquals(((Device) v.elementAt(i)).getSerialNoVal(), serialNo)
				)
			{
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Compara um byte array com o outro, byte por byte.
	 * @param a <Code>byte[]</Code> primeiro a ser comparado
	 * @param b <Code>byte[]</Code> segundo a ser comparado
	 * @return <Code>boolean</Code> indicando se os arrays são iguais ou não
	 */
	public static boolean byteArrayEquals(byte[] a, byte[] b)
	{
 		// Same rule as arrayEquals: non-null arrays, equal length and equal bytes.
 		if (a.length == b.length)
			{

			for (int i = 0; i < a.length; i++)
			{
				if (a[i] != b[i])
				{
					return false;
				}
			}
		}
		else
		{
			return false;
		}

		return true;
	}
}
