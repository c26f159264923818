/*
 * Stand-in for the native licence library behind com.fensabex.license.TOALicenseKit, which is the
 * maker's and cannot be had. It always refuses: no key is accepted, no product is registered and
 * no expiry date or feature is granted.
 */
#include <jni.h>

#define TOALicenseParamErr (-100)
#define TOALicenseNoErr 0
#define TOALicenseFalse 2

JNIEXPORT jint JNICALL Java_com_fensabex_license_TOALicenseKit_init(JNIEnv *env, jobject self, jstring verifierDigest)
{
	return TOALicenseNoErr;
}

JNIEXPORT jint JNICALL Java_com_fensabex_license_TOALicenseKit_initLicense(JNIEnv *env, jobject self, jstring registerCode)
{
	return TOALicenseParamErr;
}

JNIEXPORT void JNICALL Java_com_fensabex_license_TOALicenseKit_setDate(JNIEnv *env, jobject self, jint year, jint month, jint day)
{
}

JNIEXPORT jint JNICALL Java_com_fensabex_license_TOALicenseKit_isRegisteredProduct__III(JNIEnv *env, jobject self, jint productID, jint version, jint features)
{
	return TOALicenseFalse;
}

JNIEXPORT jint JNICALL Java_com_fensabex_license_TOALicenseKit_isRegisteredProduct__II(JNIEnv *env, jobject self, jint productID, jint features)
{
	return TOALicenseFalse;
}

JNIEXPORT jstring JNICALL Java_com_fensabex_license_TOALicenseKit_getVerifierDigest(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_fensabex_license_TOALicenseKit_getExpireYear(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_fensabex_license_TOALicenseKit_getExpireMonth(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_fensabex_license_TOALicenseKit_getExpireDay(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_fensabex_license_TOALicenseKit_getFeature(JNIEnv *env, jobject self, jint index)
{
	return 0;
}
