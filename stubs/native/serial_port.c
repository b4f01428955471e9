/*
 * Stands in for the handheld maker's native serial library behind
 * com.ralvivan.support.util.SerialPort: termios open with baud, open(2) flags and line format,
 * close, select and errno. It also gives the device stand-ins (com.ralvivan.stubs.PseudoTerminal)
 * a pseudo-terminal whose slave end is linked at a device path, so a driver opens its device
 * there as it would on the handheld.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/select.h>
#include <termios.h>
#include <unistd.h>

static __thread int last_errno;

static int fd_of(JNIEnv *env, jobject fdo)
{
    jclass cls = (*env)->FindClass(env, "java/io/FileDescriptor");
    return (*env)->GetIntField(env, fdo, (*env)->GetFieldID(env, cls, "fd", "I"));
}

static void set_fd(JNIEnv *env, jobject fdo, int fd)
{
    jclass cls = (*env)->FindClass(env, "java/io/FileDescriptor");
    (*env)->SetIntField(env, fdo, (*env)->GetFieldID(env, cls, "fd", "I"), fd);
}

static jobject new_fd(JNIEnv *env, int fd)
{
    jclass cls = (*env)->FindClass(env, "java/io/FileDescriptor");
    jobject fdo = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    if (fdo != NULL)
        set_fd(env, fdo, fd);
    return fdo;
}

static void throw_errno(JNIEnv *env, const char *exception, const char *what, const char *path, int err)
{
    char message[512];
    snprintf(message, sizeof message, "%s %s: %s", what, path, strerror(err));
    (*env)->ThrowNew(env, (*env)->FindClass(env, exception), message);
}

static int speed_of(int baud, speed_t *speed)
{
    static const struct { int baud; speed_t speed; } rates[] = {
        {50, B50}, {75, B75}, {110, B110}, {134, B134}, {150, B150}, {200, B200}, {300, B300},
        {600, B600}, {1200, B1200}, {1800, B1800}, {2400, B2400}, {4800, B4800}, {9600, B9600},
        {19200, B19200}, {38400, B38400}, {57600, B57600}, {115200, B115200}, {230400, B230400},
        {460800, B460800}, {500000, B500000}, {576000, B576000}, {921600, B921600},
        {1000000, B1000000}, {1152000, B1152000}, {1500000, B1500000}, {2000000, B2000000},
        {2500000, B2500000}, {3000000, B3000000}, {3500000, B3500000}, {4000000, B4000000},
    };
    for (size_t i = 0; i < sizeof rates / sizeof rates[0]; i++) {
        if (rates[i].baud == baud) {
            *speed = rates[i].speed;
            return 1;
        }
    }
    return 0;
}

/* dataBits 5..8; parity 0 none, 1 odd, 2 even, 3 mark, 4 space; stopBits 1..2 */
JNIEXPORT jobject JNICALL Java_com_ralvivan_support_util_SerialPort_nativeOpen(
        JNIEnv *env, jclass cls, jstring jpath, jint baud, jint flags, jint dataBits, jint parity,
        jint stopBits)
{
    static const tcflag_t sizes[] = {CS5, CS6, CS7, CS8};
    static const tcflag_t parities[] = {0, PARENB | PARODD, PARENB, PARENB | PARODD | CMSPAR,
                                        PARENB | CMSPAR};
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    speed_t speed;
    struct termios t;
    int fd = -1, err;

    if (path == NULL)
        return NULL;
    if (!speed_of(baud, &speed) || dataBits < 5 || dataBits > 8 || parity < 0 || parity > 4
            || stopBits < 1 || stopBits > 2) {
        last_errno = EINVAL;
        throw_errno(env, "java/lang/IllegalStateException", "line format of", path, EINVAL);
        (*env)->ReleaseStringUTFChars(env, jpath, path);
        return NULL;
    }
    fd = open(path, flags);
    if (fd < 0)
        goto fail;
    if (tcgetattr(fd, &t) != 0)
        goto fail;
    cfmakeraw(&t);
    cfsetispeed(&t, speed);
    cfsetospeed(&t, speed);
    t.c_cflag &= ~(CSIZE | PARENB | PARODD | CMSPAR | CSTOPB);
    t.c_cflag |= CLOCAL | CREAD | sizes[dataBits - 5] | parities[parity] | (stopBits == 2 ? CSTOPB : 0);
    if (parity != 0)
        t.c_iflag |= INPCK;
    if (tcsetattr(fd, TCSANOW, &t) != 0)
        goto fail;
    tcflush(fd, TCIOFLUSH);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return new_fd(env, fd);

fail:
    err = errno;
    last_errno = err;
    if (fd >= 0)
        close(fd);
    throw_errno(env, "java/lang/IllegalStateException", "open", path, err);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_ralvivan_support_util_SerialPort_close(JNIEnv *env, jclass cls, jobject fdo)
{
    int fd = fd_of(env, fdo);
    if (fd >= 0) {
        set_fd(env, fdo, -1);
        close(fd);
    }
}

JNIEXPORT jobjectArray JNICALL Java_com_ralvivan_support_util_SerialPort_select(
        JNIEnv *env, jclass cls, jlong timeoutMillis, jobjectArray fds)
{
    jclass fdClass = (*env)->FindClass(env, "java/io/FileDescriptor");
    jsize n = (*env)->GetArrayLength(env, fds);
    struct timeval tv = {timeoutMillis / 1000, (timeoutMillis % 1000) * 1000};
    fd_set set;
    int max = -1, ready;
    jobjectArray result;

    FD_ZERO(&set);
    for (jsize i = 0; i < n; i++) {
        int fd = fd_of(env, (*env)->GetObjectArrayElement(env, fds, i));
        if (fd < 0 || fd >= FD_SETSIZE) {
            last_errno = EBADF;
            return NULL;
        }
        FD_SET(fd, &set);
        if (fd > max)
            max = fd;
    }
    ready = select(max + 1, &set, NULL, NULL, timeoutMillis < 0 ? NULL : &tv);
    if (ready < 0 && errno == EINTR)
        ready = 0;   /* a signal ends the wait like a timeout */
    if (ready < 0) {
        last_errno = errno;
        return NULL;
    }
    result = (*env)->NewObjectArray(env, ready, fdClass, NULL);
    for (jsize i = 0, k = 0; result != NULL && i < n && k < ready; i++) {
        jobject fdo = (*env)->GetObjectArrayElement(env, fds, i);
        if (FD_ISSET(fd_of(env, fdo), &set)) {
            (*env)->SetObjectArrayElement(env, result, k++, fdo);
            FD_CLR(fd_of(env, fdo), &set);
        }
    }
    return result;
}

JNIEXPORT jint JNICALL Java_com_ralvivan_support_util_SerialPort_00024NativeFunctions_getErrno(JNIEnv *env, jclass cls)
{
    return last_errno;
}

/*
 * Opens a pseudo-terminal and links its slave at linkPath (replacing what is there). Returns
 * {master, slave}: the slave stays open in the stand-in so the master does not read EIO while the
 * driver has the line closed.
 */
JNIEXPORT jobjectArray JNICALL Java_com_ralvivan_stubs_PseudoTerminal_openLinked(JNIEnv *env, jclass cls, jstring jlink)
{
    const char *link = (*env)->GetStringUTFChars(env, jlink, NULL);
    char name[128];
    struct termios t;
    int master, slave = -1, err;
    jobjectArray result;

    if (link == NULL)
        return NULL;
    master = posix_openpt(O_RDWR | O_NOCTTY);
    if (master < 0 || grantpt(master) != 0 || unlockpt(master) != 0
            || ptsname_r(master, name, sizeof name) != 0)
        goto fail;
    slave = open(name, O_RDWR | O_NOCTTY);
    if (slave < 0 || tcgetattr(slave, &t) != 0)
        goto fail;
    cfmakeraw(&t);
    if (tcsetattr(slave, TCSANOW, &t) != 0)
        goto fail;
    if (unlink(link) != 0 && errno != ENOENT)
        goto fail;
    if (symlink(name, link) != 0)
        goto fail;
    (*env)->ReleaseStringUTFChars(env, jlink, link);
    result = (*env)->NewObjectArray(env, 2, (*env)->FindClass(env, "java/io/FileDescriptor"), NULL);
    if (result != NULL) {
        (*env)->SetObjectArrayElement(env, result, 0, new_fd(env, master));
        (*env)->SetObjectArrayElement(env, result, 1, new_fd(env, slave));
    }
    return result;

fail:
    err = errno;
    if (slave >= 0)
        close(slave);
    if (master >= 0)
        close(master);
    throw_errno(env, "java/io/IOException", "pseudo-terminal at", link, err);
    (*env)->ReleaseStringUTFChars(env, jlink, link);
    return NULL;
}
