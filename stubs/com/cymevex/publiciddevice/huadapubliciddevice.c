/*
 * Stand-in for the card reader vendor's native library huadapubliciddevice, which
 * com.cymevex.publiciddevice.publicSecurityIDCardLib loads: its two native methods.
 * HdosIdUnpackRelease cannot decode the card's photo, so it gives a plain grey 102x126 photo,
 * 24-bit, in the 38556-byte buffer form getBmpfileData reads; hdos gives the status back.
 * pom.xml builds it with the machine's gcc into target/native (java.library.path of the tests).
 */
#include <jni.h>
#include <string.h>

#define PHOTO_BYTES (102 * 126 * 3)

JNIEXPORT jbyteArray JNICALL
Java_com_cymevex_publiciddevice_publicSecurityIDCardLib_HdosIdUnpackRelease(JNIEnv *env, jobject self,
        jstring path, jbyteArray src, jbyteArray out)
{
    static jbyte grey[PHOTO_BYTES];
    memset(grey, 0x80, sizeof grey);
    (*env)->SetByteArrayRegion(env, out, 0, PHOTO_BYTES, grey);
    return out;
}

JNIEXPORT jint JNICALL
Java_com_cymevex_publiciddevice_publicSecurityIDCardLib_hdos(JNIEnv *env, jobject self, jint status)
{
    return status;
}
