/*
 * Runs the dg calls against the target/ticket_device process, started once for the class with
 * address 1 and 300 mm of paper. The port comes from the first line the process prints. All tests
 * share one static fd and the device's state, so each test compares against values it reads first
 * instead of fixed totals. Faults are injected by sending the process signals, and each is cleared
 * by the matching reset call.
 */
package com.belvono.tcmsdk;

import static com.belvono.tcmsdk.TicketModule.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Every dg job against target/ticket_device, the module's stand-in, at address 1 with 300 mm of paper. */
class TicketModuleTest {

	static final int ADDR = 1;
	static Process device;
	static String port;
	static int fd;
	final TicketModule module = new TicketModule();

	@BeforeAll
	static void startDevice() throws Exception {
		device = new ProcessBuilder("target/ticket_device", "" + ADDR, "300").start();
		// Blocks until the device prints its first line, which is taken as the port path to open.
		port = new BufferedReader(new InputStreamReader(device.getInputStream())).readLine();
		fd = new TicketModule().dgOpenPort(port, 9600);
		assertTrue(fd >= 0, port);
	}

	@AfterAll
	static void stopDevice() {
		new TicketModule().dgReleasePort(fd);
		device.destroy();
	}

	/**
	 * Starts at -1 so a read that reports success without filling the array shows up as a
	 * mismatch.
	 */
	int setting(int type) {
		int[] value = {-1};
		assertEquals(GET_SETTING_OK, module.dgReadConfigData(fd, ADDR, type, value));
		return value[0];
	}

	int remainder() {
		return setting(GET_SETTING_TICKET_REMAINDER);
	}

	int cut(int mm) {
		return module.dgCutTicket(fd, ADDR, TICKET_OUT_CAL_MILLIMETER, mm, 2);
	}

	/**
	 * kill exits with 0 only when the signal was delivered to the device process.
	 */
	void signal(String name) throws Exception {
		assertEquals(0, new ProcessBuilder("kill", "-" + name, "" + device.pid()).start().waitFor());
	}

	@Test
	void sdkVersionAndOpenClose() {
		assertFalse(module.dgGetSdkVersion().isEmpty());
		assertEquals(SERIAL_PORT_OPEN_FAIL, module.dgOpenPort("/dev/no-such-port", 9600));
		// A second open of the same port must succeed while the shared fd stays open.
		int other = module.dgOpenPort(port, 9600);
		assertTrue(other >= 0);
		assertEquals(SERIAL_PORT_CLOSE_SUCCESS, module.dgReleasePort(other));
	}

	@Test
	void cutCountsTicketsAndPaper() {
		int paper = remainder();
		int count = setting(GET_SETTING_CUT_TICKET_COUNT);
		assertEquals(RSLT_OUT_TICKET_SUCC, cut(20));
		assertEquals(paper - 20, remainder());
		assertEquals(count + 1, setting(GET_SETTING_CUT_TICKET_COUNT));
		// paper was read before the 20 mm cut, so asking for all of it now exceeds what is left,
		// e.g. 300 at the start leaves 280, and a 300 mm cut reports no paper.
		assertEquals(RSLT_OUT_TICKET_NOPAPER, cut(paper));
		assertEquals(ERR_ADDR, module.dgCutTicket(fd, 256, TICKET_OUT_CAL_MILLIMETER, 20, 2));
	}

	@Test
	void saveAndReadSetting() {
		assertEquals(SET_SETTING_OK, module.dgWriteConfigData(fd, ADDR, SET_SETTING_MODULE_SN, 12345));
		assertEquals(12345, setting(GET_SETTING_MODULE_SN));
		assertEquals(ERR_ADDR, module.dgWriteConfigData(fd, 16, SET_SETTING_MODULE_SN, 1));
	}

	@Test
	void paperInFollowsThreshold() {
		assertEquals(SENSOR_STAT_OK, module.dgGetModuleStatus(fd, ADDR, SENSOR_STAT_PAPER_IN));
		// Setting the threshold to the current remainder makes the paper-in sensor, and with it
		// the combined status, report an error.
		assertEquals(SET_SETTING_OK, module.dgWriteConfigData(fd, ADDR, SET_SETTING_PAPER_THREHOLD, remainder()));
		assertEquals(SENSOR_STAT_ERR, module.dgGetModuleStatus(fd, ADDR, SENSOR_STAT_PAPER_IN));
		assertEquals(SENSOR_STAT_ERR, module.dgGetModuleStatus(fd, ADDR, SENSOR_STAT_ALL));
		// Restores a threshold of 0 so later tests still see paper in; the result is not checked.
		module.dgWriteConfigData(fd, ADDR, SET_SETTING_PAPER_THREHOLD, 0);
	}

	@Test
	void faultsAnswerTheCutUntilReset() throws Exception {
		// After SIGUSR1 the knife reports an error and cuts fail until dgResetKnife; SIGUSR2
		// likewise blocks cuts with a paper jam until dgResetPaperJam.
		signal("USR1");
		assertEquals(SENSOR_STAT_ERR, module.dgGetModuleStatus(fd, ADDR, SENSOR_STAT_KNIFE));
		assertEquals(RSLT_OUT_TICKET_KNIFE_ERR, cut(10));
		assertEquals(RESET_KNIFE_ERR_OK, module.dgResetKnife(fd, ADDR));
		assertEquals(RSLT_OUT_TICKET_SUCC, cut(10));
		signal("USR2");
		assertEquals(RSLT_OUT_TICKET_PAPERJAM, cut(10));
		assertEquals(RESET_PAPER_JAM_OK, module.dgResetPaperJam(fd, ADDR));
		assertEquals(RSLT_OUT_TICKET_SUCC, cut(10));
	}

	@Test
	void rawWriteAndRead() {
		// Seven bytes: the address, 'R', the setting type and four zero bytes, the same count that
		// dgWritePort must report as written.
		byte[] frame = {ADDR, 'R', GET_SETTING_BAUDRATE, 0, 0, 0, 0};
		assertEquals(7, module.dgWritePort(fd, frame, 7));
		assertArrayEquals(new byte[] {0, 0, 0x25, (byte) 0x80}, module.dgReadPort(fd, 4));
	}

	@Test
	void feedOutAndIn() {
		int paper = remainder();
		// Feeding 15 mm out lowers the remainder by 15, and feeding 15 mm back in restores it.
		assertEquals(FEED_TICKET_OK, module.dgFeedTicket(fd, ADDR, FEED_TICKET_OUT, 15, 2));
		assertEquals(paper - 15, remainder());
		assertEquals(FEED_TICKET_OK, module.dgFeedTicket(fd, ADDR, FEED_TICKET_IN, 15, 2));
		assertEquals(paper, remainder());
	}

	@Test
	void relayAndLed() {
		assertEquals(CTL_PERIPHERAL_OK, module.dgCtrlPeripheral(fd, ADDR, RELAY_CTL, 100));
		assertEquals(CTL_PERIPHERAL_OK, module.dgCtrlPeripheral(fd, ADDR, LED_CTL, 100));
	}
}
