import com.belvono.tcmsdk.TicketModule;
import java.util.Arrays;

/**
 * Cuts one 80 mm ticket on the module at address ADDR on serial port PORT.
 * Run: java -Djava.library.path=target -cp target/classes examples/TicketDemo.java PORT ADDR
 */
public class TicketDemo {
	public static void main(String[] args) {
		TicketModule module = new TicketModule();
		// ADDR is parsed before the port is opened, so a missing or non-numeric second argument
		// stops the demo before any port is touched.
		int addr = Integer.parseInt(args[1]);
		System.out.println("SDK version: " + module.dgGetSdkVersion());
		System.out.println("Serial ports: " + Arrays.toString(module.getAllDevicesPath()));
		int fd = module.dgOpenPort(args[0], 9600);
		System.out.println("Open " + args[0] + ": " + fd);
		System.out.println("Cut 80 mm: " + module.dgCutTicket(fd, addr, TicketModule.TICKET_OUT_CAL_MILLIMETER, 80, 5));
		System.out.println("Paper in: " + module.dgGetModuleStatus(fd, addr, TicketModule.SENSOR_STAT_PAPER_IN));
		// One-element array that dgReadConfigData fills in; it is printed below only after the
		// call.
		int[] remainder = new int[1];
		System.out.println("Read ticket remainder: "
				+ module.dgReadConfigData(fd, addr, TicketModule.GET_SETTING_TICKET_REMAINDER, remainder));
		System.out.println("Ticket remainder (mm): " + remainder[0]);
		// Released last, because every call above uses fd.
		System.out.println("Close: " + module.dgReleasePort(fd));
	}
}
