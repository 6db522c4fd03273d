/* native-lib: holds the app's AES-128 key for Encryptor (Base64 of 16 bytes). */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_caltazo_radio_utils_Encryptor_getKey(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "DsGkK9ufBLLiymmF/w/feA==");
}
