/*
 * serialportprinter: the JNI side of rego.printlib.printdeviceorganizer.interacion.SerialPort.
 * open() opens a tty raw at the baud rate and parity asked and hands it to Java as a
 * java.io.FileDescriptor; close() closes the tty that open() opened last.
 */
#include <jni.h>
#include <fcntl.h>
#include <termios.h>
#include <unistd.h>

static int serial_fd = -1;

static speed_t to_speed(jint baudrate)
{
	switch (baudrate) {
	case 1200: return B1200;
	case 2400: return B2400;
	case 4800: return B4800;
	case 9600: return B9600;
	case 19200: return B19200;
	case 38400: return B38400;
	case 57600: return B57600;
	case 115200: return B115200;
	case 230400: return B230400;
	default: return B0;
	}
}

/* flags are added to open()'s flags; parity: 0 none, 1 odd, 2 even */
JNIEXPORT jobject JNICALL
Java_rego_printlib_printdeviceorganizer_interacion_SerialPort_open(JNIEnv *env, jclass cls, jstring path,
		jint baudrate, jint flags, jint parity)
{
	speed_t speed = to_speed(baudrate);
	struct termios cfg;
	const char *name;
	jclass fdClass;
	jfieldID field;
	jobject fd;
	int handle;

	if (speed == B0)
		return NULL;
	name = (*env)->GetStringUTFChars(env, path, NULL);
	handle = open(name, O_RDWR | O_NOCTTY | flags);
	(*env)->ReleaseStringUTFChars(env, path, name);
	if (handle < 0)
		return NULL;
	if (tcgetattr(handle, &cfg) != 0) {
		close(handle);
		return NULL;
	}
	cfmakeraw(&cfg);
	cfsetispeed(&cfg, speed);
	cfsetospeed(&cfg, speed);
	cfg.c_cflag &= ~(PARENB | PARODD);
	if (parity == 1)
		cfg.c_cflag |= PARENB | PARODD;
	else if (parity == 2)
		cfg.c_cflag |= PARENB;
	if (tcsetattr(handle, TCSANOW, &cfg) != 0) {
		close(handle);
		return NULL;
	}

	fdClass = (*env)->FindClass(env, "java/io/FileDescriptor");
	fd = (*env)->NewObject(env, fdClass, (*env)->GetMethodID(env, fdClass, "<init>", "()V"));
	/* Android names the int field "descriptor", the JVM "fd" */
	field = (*env)->GetFieldID(env, fdClass, "descriptor", "I");
	if (field == NULL) {
		(*env)->ExceptionClear(env);
		field = (*env)->GetFieldID(env, fdClass, "fd", "I");
	}
	(*env)->SetIntField(env, fd, field, handle);
	serial_fd = handle;
	return fd;
}

JNIEXPORT void JNICALL
Java_rego_printlib_printdeviceorganizer_interacion_SerialPort_close(JNIEnv *env, jclass cls)
{
	if (serial_fd >= 0)
		close(serial_fd);
	serial_fd = -1;
}
