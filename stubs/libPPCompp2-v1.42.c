// Stand-in for the Sunmi pinpad library libPPCompp2-v1.42.so (not available here): open, close, abort and GIN "00" from the terminal's identity; every other call is an invalid call.
#include <jni.h>
#include <string.h>

#define ST_OK 0
#define ST_INVCALL 10

/* Ordinals of PPCompImplementation.MSG. */
enum { MSG_OPN, MSG_CLO, MSG_ABR, MSG_INF };

/* SysInfo.getInfo codes. */
#define INFO_SERNUM 32769
#define INFO_MODEL 32771
#define INFO_MNAME 32772
#define INFO_SOVER 32774
#define INFO_SPECVER 32775
#define INFO_MANVER 32776

#define GIN00_LEN 100

/*
 * Writes SysInfo.getInfo(code, null) into gin + *pos as a field of width chars: cut to width and
 * filled with spaces on the right (padRight) or on the left. Returns -1 if getInfo threw; the
 * exception then reaches the Java caller.
 */
static int putInfo(JNIEnv *env, jclass sysInfo, jmethodID getInfo, jint code, int width, int padRight,
                   char *gin, int *pos)
{
    jstring value = (jstring)(*env)->CallStaticObjectMethod(env, sysInfo, getInfo, code, NULL);
    if ((*env)->ExceptionCheck(env)) {
        return -1;
    }
    const char *text = value == NULL ? "" : (*env)->GetStringUTFChars(env, value, NULL);
    int len = (int)strlen(text);
    if (len > width) {
        len = width;
    }
    memset(gin + *pos, ' ', width);
    memcpy(gin + *pos + (padRight ? 0 : width - len), text, len);
    *pos += width;
    if (value != NULL) {
        (*env)->ReleaseStringUTFChars(env, value, text);
        (*env)->DeleteLocalRef(env, value);
    }
    return 0;
}

/* GIN "00" in the layout MNAME(20) MODEL(19) CTLSSUP(1) SOVER(20) SPECVER(4) MANVER(16) SERNUM(20), then a NUL. */
static jint gin00(JNIEnv *env, jbyteArray out)
{
    char gin[GIN00_LEN + 1];
    int pos = 0;
    jclass sysInfo = (*env)->FindClass(env, "br/com/talrezo/sunmi/ppcomp/SysInfo");
    jmethodID getInfo = (*env)->GetStaticMethodID(env, sysInfo, "getInfo", "(ILjava/lang/String;)Ljava/lang/String;");

    if (putInfo(env, sysInfo, getInfo, INFO_MNAME, 20, 1, gin, &pos) < 0
        || putInfo(env, sysInfo, getInfo, INFO_MODEL, 19, 1, gin, &pos) < 0) {
        return ST_INVCALL;
    }
    gin[pos++] = 'C'; /* contactless supported */
    if (putInfo(env, sysInfo, getInfo, INFO_SOVER, 20, 0, gin, &pos) < 0
        || putInfo(env, sysInfo, getInfo, INFO_SPECVER, 4, 1, gin, &pos) < 0
        || putInfo(env, sysInfo, getInfo, INFO_MANVER, 16, 1, gin, &pos) < 0
        || putInfo(env, sysInfo, getInfo, INFO_SERNUM, 20, 0, gin, &pos) < 0) {
        return ST_INVCALL;
    }
    gin[pos] = '\0';
    (*env)->SetByteArrayRegion(env, out, 0, GIN00_LEN + 1, (const jbyte *)gin);
    return ST_OK;
}

static int isGin00(JNIEnv *env, jbyteArray in)
{
    jbyte acq[2];
    if (in == NULL || (*env)->GetArrayLength(env, in) != 2) {
        return 0;
    }
    (*env)->GetByteArrayRegion(env, in, 0, 2, acq);
    return acq[0] == '0' && acq[1] == '0';
}

JNIEXPORT void JNICALL Java_br_com_talrezo_sunmi_ppcomp_PPCompImplementation_initBC(JNIEnv *env, jobject self)
{
}

JNIEXPORT jint JNICALL Java_br_com_talrezo_sunmi_ppcomp_PPCompImplementation_ppcompMsgFunc(
        JNIEnv *env, jobject self, jint msg, jbyteArray in, jbyteArray out)
{
    switch (msg) {
    case MSG_OPN:
    case MSG_CLO:
    case MSG_ABR:
        return ST_OK;
    case MSG_INF:
        return isGin00(env, in) ? gin00(env, out) : ST_INVCALL;
    default:
        return ST_INVCALL;
    }
}

JNIEXPORT jint JNICALL Java_br_com_talrezo_sunmi_ppcomp_PPCompImplementation_checkSerialization(
        JNIEnv *env, jobject self, jbyteArray out)
{
    return ST_INVCALL;
}

JNIEXPORT jint JNICALL Java_br_com_talrezo_sunmi_ppcomp_PPCompImplementation_execSerialization(
        JNIEnv *env, jobject self, jbyteArray out)
{
    return ST_INVCALL;
}

JNIEXPORT jint JNICALL Java_br_com_talrezo_sunmi_ppcomp_PPCompImplementation_abortSerializedCmd(
        JNIEnv *env, jobject self)
{
    return ST_INVCALL;
}

JNIEXPORT jint JNICALL Java_br_com_talrezo_sunmi_ppcomp_PPCompImplementation_abecsSetParam(
        JNIEnv *env, jobject self, jint paramId, jint len, jbyteArray data)
{
    return ST_INVCALL;
}

JNIEXPORT jint JNICALL Java_br_com_talrezo_sunmi_ppcomp_PPCompImplementation_abecsLookResponse(
        JNIEnv *env, jobject self, jint respIdIn, jint lenIn, jintArray respIdOut, jintArray lenOut, jbyteArray data)
{
    return ST_INVCALL;
}

JNIEXPORT jint JNICALL Java_br_com_talrezo_sunmi_ppcomp_PPCompImplementation_abecsGetResponse(
        JNIEnv *env, jobject self, jint respId, jint lenIn, jintArray lenOut, jbyteArray data)
{
    return ST_INVCALL;
}

JNIEXPORT jboolean JNICALL Java_br_com_talrezo_sunmi_ppcomp_PPCompImplementation_testCancel(JNIEnv *env, jclass cls)
{
    return JNI_FALSE;
}
