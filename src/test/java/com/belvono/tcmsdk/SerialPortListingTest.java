/*
 * Checks that the module's two serial-port listings agree in length and order: each path is an
 * existing /dev entry, and each name entry is that device's name followed by its driver in
 * parentheses.
 */
package com.belvono.tcmsdk;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class SerialPortListingTest {

	@Test
	void listsSerialPortsAsPathsAndNames() throws Exception {
		TicketModule module = new TicketModule();
		String[] paths = module.getAllDevicesPath();
		String[] devices = module.getAllSerialDevices();
		assertEquals(paths.length, devices.length);
		for (int i = 0; i < paths.length; i++) {
			assertTrue(paths[i].startsWith("/dev/") && new File(paths[i]).exists(), paths[i]);
			// substring(5) drops "/dev/", so "/dev/ttyS0" must pair with an entry starting "ttyS0
			// (".
			assertTrue(devices[i].startsWith(paths[i].substring(5) + " ("), devices[i]);
		}
		// ttyS0 is required only if it exists and a driver table line roots a serial driver at
		// /dev/ttyS.
		if (new File("/dev/ttyS0").exists() && Files.readAllLines(Paths.get("/proc/tty/drivers")).stream()
				.anyMatch(l -> l.matches("\\S+\\s+/dev/ttyS\\s.*\\sserial\\s*"))) {
			assertTrue(Arrays.asList(paths).contains("/dev/ttyS0"));
		}
	}
}
