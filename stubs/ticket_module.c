/*
 * Stand-in for the ticket module's native library, libticket_module.so: not the vendor's library.
 * It holds the JNI function of each native method of TicketModule and does the serial work itself.
 * Each module command sends one 7-byte frame (address, command, type, 32-bit big-endian value) and
 * returns the module's 32-bit big-endian answer unchanged (a read setting's answer goes to the
 * caller's buffer), or -1 when the write fails or no answer comes in time.
 */
#include <fcntl.h>
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <termios.h>
#include <time.h>
#include <unistd.h>

#define NATIVE(name) JNIEXPORT jint JNICALL Java_com_belvono_tcmsdk_TicketModule_ntcm_1##name

static jint command(int fd, int addr, int cmd, int type, int32_t value, int sec) {
	unsigned char f[7] = {addr, cmd, type, value >> 24, value >> 16, value >> 8, value}, a[4];
	if (write(fd, f, 7) != 7) return -1;
	time_t end = time(NULL) + sec;
	/* each read returns after at most a second without data */
	for (int n = 0, r; n < 4; n += r) {
		if ((r = read(fd, a + n, 4 - n)) < 0 || (r == 0 && time(NULL) >= end)) return -1;
	}
	return (int32_t) ((uint32_t) a[0] << 24 | a[1] << 16 | a[2] << 8 | a[3]);
}

JNIEXPORT jstring JNICALL Java_com_belvono_tcmsdk_TicketModule_ntcm_1getVersion(JNIEnv *env, jclass c) {
	return (*env)->NewStringUTF(env, "ticket_module stand-in 1.0");
}

NATIVE(connectByDevName)(JNIEnv *env, jclass c, jstring name, jint baudrate) {
	speed_t speed = baudrate == 9600 ? B9600 : baudrate == 19200 ? B19200 : baudrate == 38400 ? B38400
			: baudrate == 57600 ? B57600 : baudrate == 115200 ? B115200 : B0;
	if (speed == B0) return -1;
	const char *path = (*env)->GetStringUTFChars(env, name, NULL);
	int fd = open(path, O_RDWR | O_NOCTTY);
	(*env)->ReleaseStringUTFChars(env, name, path);
	struct termios t;
	if (fd < 0) return -1;
	if (tcgetattr(fd, &t) == 0) {
		cfmakeraw(&t);
		cfsetspeed(&t, speed);
		t.c_cc[VMIN] = 0;
		t.c_cc[VTIME] = 10;
		if (tcsetattr(fd, TCSANOW, &t) == 0) return fd;
	}
	close(fd);
	return -1;
}

NATIVE(disConnectDevice)(JNIEnv *env, jclass c, jint fd) {
	return close(fd) ? -1 : 0;
}

NATIVE(writePort)(JNIEnv *env, jclass c, jint fd, jbyteArray data, jint size) {
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	jint n = write(fd, bytes, size);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	return n < 0 ? -1 : n;
}

JNIEXPORT jbyteArray JNICALL Java_com_belvono_tcmsdk_TicketModule_ntcm_1readPort(JNIEnv *env, jclass c, jint fd, jint size) {
	jbyte *buf = malloc(size > 0 ? size : 1);
	int n = 0, r;
	while (n < size && (r = read(fd, buf + n, size - n)) > 0) n += r;
	jbyteArray bytes = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, bytes, 0, n, buf);
	free(buf);
	return bytes;
}

NATIVE(ticketOutWithTimeOut)(JNIEnv *env, jclass c, jint fd, jint addr, jint type, jint len, jint sec) {
	return command(fd, addr, 'C', type, len, sec);
}

NATIVE(getSensorStatus)(JNIEnv *env, jclass c, jint fd, jint addr, jint uSensorType) {
	return command(fd, addr, 'S', uSensorType, 0, 1);
}

NATIVE(saveSettings)(JNIEnv *env, jclass c, jint fd, jint addr, jint uSetType, jint uSetValue) {
	return command(fd, addr, 'W', uSetType, uSetValue, 1);
}

/* the setting's value goes to readBuff[0]; 0, or -1 when the module answers -1 or not at all */
NATIVE(getSettings)(JNIEnv *env, jclass c, jint fd, jint addr, jint uSetType, jintArray readBuff) {
	jint value = command(fd, addr, 'R', uSetType, 0, 1);
	if (value == -1) return -1;
	(*env)->SetIntArrayRegion(env, readBuff, 0, 1, &value);
	return 0;
}

NATIVE(resetKnife)(JNIEnv *env, jclass c, jint fd, jint addr) {
	return command(fd, addr, 'K', 0, 0, 1);
}

NATIVE(resetPaperJam)(JNIEnv *env, jclass c, jint fd, jint addr) {
	return command(fd, addr, 'J', 0, 0, 1);
}

NATIVE(ticketFeedWithTimeOut)(JNIEnv *env, jclass c, jint fd, jint addr, jint feedtype, jint len, jint sec) {
	return command(fd, addr, 'F', feedtype, len, sec);
}

NATIVE(ctrlPeripheral)(JNIEnv *env, jclass c, jint fd, jint addr, jint type, jint floodlight) {
	return command(fd, addr, 'P', type, floodlight, 1);
}
