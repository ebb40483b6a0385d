package com.belvono.tcmsdk;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the machine's serial ports: the entries of /dev under the root of every driver whose type
 * is serial in the kernel's tty driver table.
 */
public class SerialPortFinder {
	
	/**
	 * @return each serial device as its name and its driver, e.g. "ttyS0 (serial)"
	 */
	public String[] getAllDevices() {
		return find(false);
	}
	
	/**
	 * @return each serial device as its absolute path, e.g. "/dev/ttyS0"
	 */
	public String[] getAllDevicesPath() {
		return find(true);
	}
	
	private String[] find(boolean path) {
		List<String> drivers;
		try {
			// If the driver table can't be read (no /proc), the result is an empty list rather
			// than an exception.
			drivers = Files.readAllLines(Paths.get("/proc/tty/drivers"));
		} catch (IOException e) {
			return new String[0];
		}
		String[] names = new File("/dev").list();
		if (names == null) {
			return new String[0];
		}
		// Sorted so devices under each driver appear in name order; the overall order is
		// driver-table order, then name.
		Arrays.sort(names);
		List<String> devs = new ArrayList<>();
		// fields: name, device root, major, minors, type
		for (String line : drivers) {
			String[] f = line.trim().split("\\s+");
			// Type is the last field, and lines with fewer than five fields are skipped.
			if (f.length < 5 || !"serial".equals(f[f.length - 1])) {
				continue;
			}
			for (String name : names) {
				String p = "/dev/" + name;
				// Prefix match: root /dev/ttyS matches ttyS0 and ttyS10 alike. A name under two
				// serial roots is listed twice.
				if (p.startsWith(f[1])) {
					devs.add(path ? p : name + " (" + f[0] + ")");
				}
			}
		}
		return devs.toArray(new String[0]);
	}
}
