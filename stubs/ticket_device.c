/*
 * Stand-in for the ticket module on its serial line: not the real module. It plays one module on a
 * pseudo-terminal, so that the SDK can be tried without the device.
 *
 * Usage: ticket_device ADDR PAPER_MM
 * Prints the pseudo-terminal's path, then answers each 7-byte frame for ADDR (address, command,
 * type, 32-bit big-endian value) with a 32-bit big-endian result, as TicketModule's constants.
 * SIGUSR1 sets a knife fault, SIGUSR2 a paper jam.
 */
#define _GNU_SOURCE
#include <fcntl.h>
#include <signal.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>

#define FIRMWARE_VERSION 0x0100
#define MODULE_TYPE 1

static volatile sig_atomic_t knife, jam;

/* saved by type: baud rate (1), cut position compensation (2), paper threshold (5), serial number (8) */
static int32_t settings[9] = {[1] = 9600};
static int32_t paper, cuts, mileage;

static void fault(int sig) {
	if (sig == SIGUSR1) knife = 1; else jam = 1;
}

static int32_t cut(int type, int32_t len) {
	if (type == 1) len = len * 254 / 10; /* inches to mm */
	else if (type != 2) return -1;
	if (knife) return 3;
	if (jam) return 4;
	if (paper < len) return 1;
	paper -= len;
	cuts++;
	mileage += len;
	return 0;
}

static int32_t status(int type) {
	int in = paper <= settings[5];
	switch (type) {
	case 1: return in;
	case 2: return 0; /* no outlet sensor */
	case 3: return knife;
	case 4: return jam;
	case 5: return in || knife || jam;
	}
	return -1;
}

static int32_t answer(int cmd, int type, int32_t value) {
	switch (cmd) {
	case 'C': return cut(type, value);
	case 'S': return status(type);
	case 'W':
		if (type != 1 && type != 2 && type != 5 && type != 8) return -1;
		settings[type] = value;
		return 0;
	case 'R':
		switch (type) {
		case 1: case 8: return settings[type];
		case 3: return cuts;
		case 4: return mileage;
		case 5: return paper;
		case 6: return FIRMWARE_VERSION;
		case 7: return MODULE_TYPE;
		}
		return -1;
	case 'K': knife = 0; return 0;
	case 'J': jam = 0; return 0;
	case 'F':
		if (jam || (type != 1 && type != 2) || (type == 1 && value > paper)) return -1;
		paper += type == 1 ? -value : value;
		return 0;
	case 'P': return type == 1 || type == 2 ? 0 : -1;
	}
	return -1;
}

int main(int argc, char **argv) {
	if (argc != 3) {
		fprintf(stderr, "usage: %s ADDR PAPER_MM\n", argv[0]);
		return 2;
	}
	int addr = atoi(argv[1]);
	paper = atoi(argv[2]);
	int m = posix_openpt(O_RDWR | O_NOCTTY);
	/* the slave stays open here, so the line outlives a caller's close */
	if (m < 0 || grantpt(m) || unlockpt(m) || open(ptsname(m), O_RDWR | O_NOCTTY) < 0) {
		perror("pseudo-terminal");
		return 1;
	}
	signal(SIGUSR1, fault);
	signal(SIGUSR2, fault);
	printf("%s\n", ptsname(m));
	fflush(stdout);
	unsigned char f[7];
	for (;;) {
		for (int n = 0, r; n < 7; n += r) {
			if ((r = read(m, f + n, 7 - n)) <= 0) return 1;
		}
		if (f[0] != addr) continue;
		uint32_t v = answer(f[1], f[2], (int32_t) ((uint32_t) f[3] << 24 | f[4] << 16 | f[5] << 8 | f[6]));
		unsigned char a[4] = {v >> 24, v >> 16, v >> 8, v};
		if (write(m, a, 4) != 4) return 1;
	}
}
