package com.belvono.tcmsdk;

/**
 * Java front end to the ticket module's native library. Every dg method returns the native result
 * unchanged, except when an address check fails first.
 */
public class TicketModule {
	
	/**
	 * 1.open or close serial port
	 */
	// open serial port success 
	public static final int SERIAL_PORT_OPEN_SUCCESS = 0;
	
	// open serial port failed
	public static final int SERIAL_PORT_OPEN_FAIL = -1;
	
	// close serial port success
	public static final int SERIAL_PORT_CLOSE_SUCCESS = 0;
	
	// close serial port failed
	public static final int SERIAL_PORT_CLOSE_FAIL = -1;
	
	/**
	 * define get status of module type
	 */
	// get status of paper in
	public static final int SENSOR_STAT_PAPER_IN = 0x01;
	
	// get status of ticket out
	public static final int SENSOR_STAT_TICKET_OUT = 0x02;
	
	// get status of knife
	public static final int SENSOR_STAT_KNIFE = 0x03;
	
	// get status of paper jam
	public static final int SENSOR_STAT_PAPER_JAM = 0x04;
	
	// get all status
	public static final int SENSOR_STAT_ALL = 0x05;
    
    /**
     * status return value 
     */
    public static final int SENSOR_STAT_OK = 0X00;
    /**
     * Only the get-status results use 0/1. The other result groups below report failure as -1 or
     * 0x02.
     */
    public static final int SENSOR_STAT_ERR = 0X01;
	
	/**
	 * define set module type
	 */
	// set baudrate
	public static final int SET_SETTING_BAUDRATE = 0x01;
	
	// set cutpos compens 
	public static final int SET_SETTING_CUTPOSCOMPENS = 0x02;
	
	// set ticket theshold
	public static final int SET_SETTING_PAPER_THREHOLD = 0x05;
	
	// set serial 
	public static final int SET_SETTING_MODULE_SN = 0x08;
	
	/**
	 * define save setting return value
	 */
	public static final int SET_SETTING_OK = 0x00;
	public static final int SET_SETTING_FAIL = -1;
	
	/**
	 * define get setting type
	 */
	// get baudrate
	public static final int GET_SETTING_BAUDRATE = 0x01;
	
	// get cut ticket count
	public static final int GET_SETTING_CUT_TICKET_COUNT = 0x03;
	
	// get mileage count
	public static final int GET_SETTING_MILEAGE_COUNT = 0x04;
	
	// get ticket remainder
	public static final int GET_SETTING_TICKET_REMAINDER = 0x05;
	
	// get firmware version
	public static final int GET_SETTING_FIRMWARE_VER = 0x06;
	
	// get module type
	public static final int GET_SETTING_MODULE_TYPE = 0x07;
	
	// get module serial
	public static final int GET_SETTING_MODULE_SN = 0x08;
	
	/**
	 * define get setting return value
	 */
	public static final int GET_SETTING_OK = 0x00;
	/**
	 * Read and write config results share values: 0 means success and -1 means failure in both
	 * groups.
	 */
	public static final int GET_SETTING_FAIL = -1;
	
	/**
	 * define ticket out cal
	 */
	public static final int TICKET_OUT_CAL_INCH = 0x01;
	public static final int TICKET_OUT_CAL_MILLIMETER = 0x02;
	
	/**
	 * define result of cut ticket at normal
	 */
	public static final int RSLT_OUT_TICKET_SUCC = 0x00;//get ticket success
	public static final int RSLT_OUT_TICKET_NOPAPER  = 0x01; //out of paper
	public static final int RSLT_OUT_TICKET_NOT_TAKEN  = 0x02;//ticket not taken away
	public static final int RSLT_OUT_TICKET_KNIFE_ERR  = 0x03; //knife error
	public static final int RSLT_OUT_TICKET_PAPERJAM  = 0x04; //paper jam
	
	/**
	 * define factor of reset knife
	 */
	public static final int RESET_KNIFE_ERR_OK = 0X00;
	/**
	 * Both reset results report failure as 0x02, not -1, so compare against these constants rather
	 * than testing for a negative value.
	 */
	public static final int RESET_KNIFE_ERR_FAIL = 0X02;
	
	/**
	 * define factor of reset paper jam
	 */
	public static final int RESET_PAPER_JAM_OK = 0X00;
	public static final int RESET_PAPER_JAM_FAIL = 0X02;
	
	/**
	 * define result of feed ticket
	 */
	public static final int FEED_TICKET_OK = 0X00;
	public static final int FEED_TICKET_FAIL = -1;
	
	/**
	 * define feed ticket type
	 */
	public static final int FEED_TICKET_OUT = 0x01;
	public static final int FEED_TICKET_IN = 0x02;
	
	public static final int RELAY_CTL = 0x01;
	public static final int LED_CTL = 0x02;
	
	// define error 
	public static final int CTL_PERIPHERAL_OK = 0x00;
	public static final int CTL_PERIPHERAL_FAIL = -1;
	
	public static final int ERR_SUCC = 0;
	public static final int ERR_ADDR = -100;
	public static final int ERR_SETTING = -101;
	public static final int ERR_TYPE = -102;
	/**
	 * This is positive, unlike the negative ERR_ codes above, so a sign test alone cannot tell it
	 * apart from a status value.
	 */
	public static final int ERR_PARAMETER = 6; // 参数错误
	/**
	 * Upper limit for addresses passed to cut, status, feed and peripheral calls. Config and reset
	 * calls use a lower limit of 15.
	 */
	public static final int DEVICE_MAX_COUNT = 255;
	
	/**
	 * Stays null if the native library fails to load. The getters below then retry creating it.
	 */
	private static SerialPortFinder mSerialPortFinder;
	
	static {
		// A load failure is only logged. Every native method called afterwards throws
		// UnsatisfiedLinkError.
		try {
			System.loadLibrary("ticket_module");
			mSerialPortFinder = new SerialPortFinder();
		} catch (UnsatisfiedLinkError ule) {
			System.err.println("WARNING: Could not load ticket_module library!");
		}
	}
	
	
	/**
	 * get all serial ports
	 * @return String[] ports
	 */
	public String[] getAllSerialDevices() {
		// The default is a one-element array holding "", not an empty array.
		String[] devs = {""};
		if (mSerialPortFinder == null) {
			mSerialPortFinder = new SerialPortFinder();
		}
		// This is always true once the lazy creation above has run, so the finder's result is
		// always returned.
		if (mSerialPortFinder != null) {
			devs = mSerialPortFinder.getAllDevices();
		}
		return devs;
	}
	
	public String[] getAllDevicesPath() {
		// Same lazy creation and default as getAllSerialDevices, but this returns device paths.
		String[] devs = {""};
		if (mSerialPortFinder == null) {
			mSerialPortFinder = new SerialPortFinder();
		}
		if (mSerialPortFinder != null) {
			devs = mSerialPortFinder.getAllDevicesPath();
		}
		return devs;
	}
	
	/**
	 * check sdk version
	 */
	public String dgGetSdkVersion() {
		return ntcm_getVersion();
	}
	
	/**
	 * open serial port
	 * @return fd
	 */
	public int dgOpenPort(String sSerial, int param) {
		// The result is used as the fd for every later call. A value of -1 means the open failed,
		// per the native contract.
		return ntcm_connectByDevName(sSerial, param);
	}
	
	/**
	 * close serial port
	 * @return state
	 */
	public int dgReleasePort(int fd) {
		return ntcm_disConnectDevice(fd);
	}
	
	/**
	 * cut ticket, normal
	 * @param addr, utype, len, sec
	 * @return state
	 */
	public int dgCutTicket(int fd, int addr, int utype, int len, int sec) {
		// Addresses above 255 return ERR_ADDR without touching the port. No lower bound is
		// checked.
		if(DEVICE_MAX_COUNT < addr){
			return ERR_ADDR;
		}
		// Pass len in units matching the TICKET_OUT_CAL_ type (inch or millimeter). sec is the
		// wait for the ticket to come out. The result is one of the RSLT_OUT_TICKET_ codes.
		return ntcm_ticketOutWithTimeOut(fd, addr, utype, len, sec);
	}
	
	/**
	 * get sensor status
	 * @param addr, utype
	 * @return state
	 */
	public int dgGetModuleStatus(int fd, int addr, int utype) {
		if(DEVICE_MAX_COUNT < addr){
			return ERR_ADDR;
		}
		
		// utype is one of the SENSOR_STAT_ selectors. The result is SENSOR_STAT_OK or
		// SENSOR_STAT_ERR.
		return ntcm_getSensorStatus(fd, addr, utype);
	}
	
	/**
	 * save configure data
	 * @param addr, uSetType, uSetValue
	 */
	public int dgWriteConfigData(int fd, int addr, int uSetType, int uSetValue) {
		// Config writes accept addresses 0 to 15 only, a tighter limit than DEVICE_MAX_COUNT. An
		// address of 16 returns ERR_ADDR.
		if(15 < addr){
			return ERR_ADDR;
		}
		
		// uSetType is one of the SET_SETTING_ codes. The result is compared with SET_SETTING_OK.
		return ntcm_saveSettings(fd, addr, uSetType, uSetValue);
	}
	
	/**
	 * get configure data
	 * @param addr, uSetType
	 */
	public int dgReadConfigData(int fd, int addr, int uSetType, int[] result) {
		// The same 15-address limit applies to config reads.
		if(15 < addr){
			return ERR_ADDR;
		}
		
		// The setting's value is written to result[0]. The result is GET_SETTING_OK or
		// GET_SETTING_FAIL.
		return ntcm_getSettings(fd, addr, uSetType, result);
	}
	
	/**
	 * reset knife error
	 * @param addr
	 */
	public int dgResetKnife(int fd, int addr) {
		// Reset calls share the 15-address limit. The result is a RESET_KNIFE_ERR_ code.
		if(15 < addr){
			return ERR_ADDR;
		}
		
		return ntcm_resetKnife(fd, addr);
	}
	
	/**
	 * reset paper jam
	 * @param addr
	 */
	public int dgResetPaperJam(int fd, int addr) {
		// The result is a RESET_PAPER_JAM_ code.
		if(15 < addr){
			return ERR_ADDR;
		}
		
		return ntcm_resetPaperJam(fd, addr);
	}
	
	/**
	 * write serial port
	 */
	public int dgWritePort(int fd, byte[] sendData, int size) {
		// Raw write, with no address check. size is passed separately from sendData.length.
		return ntcm_writePort(fd, sendData, size);
	}
	
	/**
	 * read serial port
	 */
	public byte[] dgReadPort(int fd, int size) {
		// Raw read of up to size bytes, with no address check. The array comes straight from
		// native code.
		return ntcm_readPort(fd, size);
	}
	
	/**
	 * feed ticket
	 * @param addr, utype, len, sec
	 * @return state
	 */
	public int dgFeedTicket(int fd, int addr, int utype, int len, int sec) {
		// utype selects FEED_TICKET_OUT or FEED_TICKET_IN. The result is FEED_TICKET_OK or
		// FEED_TICKET_FAIL.
		if(DEVICE_MAX_COUNT < addr){
			return ERR_ADDR;
		}
		return ntcm_ticketFeedWithTimeOut(fd, addr, utype, len, sec);
	}
	
	/**
	 * control peripheral
	 * @param addr, utype
	 * @return state
	 */
	public int dgCtrlPeripheral(int fd, int addr, int utype, int time) {
		// utype selects RELAY_CTL or LED_CTL. time goes to the native parameter named floodlight.
		if(DEVICE_MAX_COUNT < addr){
			return ERR_ADDR;
		}
		return ntcm_ctrlPeripheral(fd, addr, utype, time);
	}
	
	
	
	/**
	 * get sdk version
	 * @return: current version
	 */
	public static native String ntcm_getVersion();
	
	/**
	 * open serial port
	 * @param deviceName serial port name
	 * @param baudrate serial config item
	 * @return
	 * 		>=0: return fd
	 * 		-1: open serial port fail
	 */
	public static native int ntcm_connectByDevName(String deviceName, int baudrate);
	
	/**
	 * close serial port
	 * @param fd
	 * @return
	 * 		0: close serial port success
	 * 		-1: close serial port fail
	 */
	public static native int ntcm_disConnectDevice(int fd);
	
	/**
	 * cut ticket, normal
	 * @param addr module address
	 * @param type module type
	 * @param sec wait ticket out second
	 * @return error code
	 */
	public static native int ntcm_ticketOutWithTimeOut(int fd, int addr, int type, int len, int sec);
	
	/**
	 * get sensor status
	 * @param addr module address
	 * @param uSensorType sensor type
	 * 		SENSOR_STAT_PAPER_IN paper in
	 * 		SENSOR_STAT_TICKET_OUT ticket out
	 * 		SENSOR_STAT_KNIFE knife
	 * 		SENSOR_STAT_PAPER_JAM paper jam
	 * 		SENSOR_STAT_ALL all state
	 * @return sensor status ,0, all right; 1, failed
	 */
	public static native int ntcm_getSensorStatus(int fd, int addr, int uSensorType);

	/**
	 * save settings config
	 * @param addr module address
	 * @param uSetType
	 * 		SET_SETTING_BAUDRATE set baudrate
	 * 		SET_SETTING_CUTPOSCOMPENS set cut position compensation
	 * 		SET_SETTING_PAPER_THREHOLD set sensor ticket threhold
	 * 		SET_SETTING_MODULE_SN set module serial
	 * @param uSetValue set data
	 * @return error code
	 */
	public static native int ntcm_saveSettings(int fd, int addr, int uSetType, int uSetValue);
	
	/**
	 * get settings config
	 * @param addr module address
	 * @param uSetType
	 * 		GET_SETTING_BAUDRATE get module baudrate
	 * 		GET_SETTING_CUT_TICKET_COUNT get cut ticket count
	 * 		GET_SETTING_MILEAGE_COUNT get mileage count
	 * 		GET_SETTING_TICKET_REMAINDER get ticket remainder
	 * 		GET_SETTING_FIRMWARE_VER get firmware version
	 * 		GET_SETTING_MODULE_TYPE get module type
	 * 		GET_SETTING_MODULE_SN get module serial
	 * @return error code
	 */
	public static native int ntcm_getSettings(int fd, int addr, int uSetType, int[] readBuff);
	
	/**
	 * reset knife
	 * @param addr module address
	 * @return the factor of resetting knife
	 */
	public static native int ntcm_resetKnife(int fd, int addr);
	
	/**
	 * reset paper jam
	 * @param addr module address
	 * @return the factor of resetting paper jam
	 */
	public static native int ntcm_resetPaperJam(int fd, int addr);

	/**
	 * write serial port
	 */
	public static native int ntcm_writePort(int fd, byte[] sendData, int size);
	
	/**
	 * read serial port
	 */
	public static native byte[] ntcm_readPort(int fd, int size);
	
	/**
	 * feed ticket
	 * @param addr module address
	 * @param feedtype feed ticket type
	 * @param sec wait ticket out second
	 * @return error code
	 */
	public static native int ntcm_ticketFeedWithTimeOut(int fd, int addr, int feedtype, int len, int sec);
	
	/**
	 * control peripheral
	 * @param addr module address
	 * @param type peripheral type
	 * @return error code
	 */
	public static native int ntcm_ctrlPeripheral(int fd, int addr, int type, int floodlight);
}
