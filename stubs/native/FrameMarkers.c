/*
 * Stand-in for the native FrameMarkers library: the AR renderer and camera glue behind the
 * native methods of ARActivity, ARRenderer and GUIManager. It draws nothing; it keeps what the
 * Java side sets (series, model dimensions and size, wall or floor mode, status, the TV's pose),
 * copies the series' textures in initApplicationNative, and in renderFrame asks the QCAR stand-in
 * whether the frame marker is in the camera's view and tells the renderer.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define MAX_TEXTURES 64

typedef struct {
	int width, height;
	unsigned char *pixels;
} texture_t;

static texture_t textures[MAX_TEXTURES];
static int textureCount;
static int screenWidth, screenHeight, viewWidth, viewHeight;
static int portrait, cameraRunning, focusMode, flash, trackerInited, renderingInited;
static int serie, modelSize, wallMode = 1, status;
static float modelWidth, modelHeight, modelDepth;
static float tvX, tvY, tvAngle;

/* ARActivity */

JNIEXPORT void JNICALL Java_br_com_zenlato_showroom2013_activities_ARActivity_initApplicationNative(JNIEnv *env, jobject activity, jint width, jint height)
{
	jclass cls = (*env)->GetObjectClass(env, activity);
	jmethodID getCount = (*env)->GetMethodID(env, cls, "getTextureCount", "()I");
	jmethodID getTexture = (*env)->GetMethodID(env, cls, "getTexture", "(I)Lbr/com/zenlato/showroom2013/ar/Texture;");
	int i, n;

	screenWidth = width;
	screenHeight = height;
	n = (*env)->CallIntMethod(env, activity, getCount);
	if (n > MAX_TEXTURES)
		n = MAX_TEXTURES;
	textureCount = 0;
	for (i = 0; i < n; i++) {
		jobject tex = (*env)->CallObjectMethod(env, activity, getTexture, i);
		jclass tcls;
		jbyteArray data;
		jsize len;

		if (tex == NULL)
			continue;
		tcls = (*env)->GetObjectClass(env, tex);
		data = (jbyteArray) (*env)->GetObjectField(env, tex, (*env)->GetFieldID(env, tcls, "data", "[B"));
		if (data == NULL)
			continue;
		len = (*env)->GetArrayLength(env, data);
		textures[textureCount].width = (*env)->GetIntField(env, tex, (*env)->GetFieldID(env, tcls, "width", "I"));
		textures[textureCount].height = (*env)->GetIntField(env, tex, (*env)->GetFieldID(env, tcls, "height", "I"));
		textures[textureCount].pixels = malloc(len);
		(*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) textures[textureCount].pixels);
		textureCount++;
	}
}

JNIEXPORT void JNICALL Java_br_com_zenlato_showroom2013_activities_ARActivity_deinitApplicationNative(JNIEnv *env, jobject activity)
{
	int i;

	for (i = 0; i < textureCount; i++) {
		free(textures[i].pixels);
		textures[i].pixels = NULL;
	}
	textureCount = 0;
}

JNIEXPORT void JNICALL Java_br_com_zenlato_showroom2013_activities_ARActivity_startCamera(JNIEnv *env, jobject activity)
{
	cameraRunning = 1;
}

JNIEXPORT void JNICALL Java_br_com_zenlato_showroom2013_activities_ARActivity_stopCamera(JNIEnv *env, jobject activity)
{
	cameraRunning = 0;
	flash = 0;
}

JNIEXPORT void JNICALL Java_br_com_zenlato_showroom2013_activities_ARActivity_setProjectionMatrix(JNIEnv *env, jobject activity)
{
}

JNIEXPORT jboolean JNICALL Java_br_com_zenlato_showroom2013_activities_ARActivity_setFocusMode(JNIEnv *env, jobject activity, jint mode)
{
	if (!cameraRunning)
		return JNI_FALSE;
	focusMode = mode;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_br_com_zenlato_showroom2013_activities_ARActivity_autofocus(JNIEnv *env, jobject activity)
{
	return cameraRunning ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_br_com_zenlato_showroom2013_activities_ARActivity_activateFlash(JNIEnv *env, jobject activity, jboolean on)
{
	if (!cameraRunning)
		return JNI_FALSE;
	flash = on;
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_br_com_zenlato_showroom2013_activities_ARActivity_initTracker(JNIEnv *env, jobject activity)
{
	trackerInited = 1;
	return 0;
}

JNIEXPORT void JNICALL Java_br_com_zenlato_showroom2013_activities_ARActivity_deinitTracker(JNIEnv *env, jobject activity)
{
	trackerInited = 0;
}

JNIEXPORT void JNICALL Java_br_com_zenlato_showroom2013_activities_ARActivity_translateTV(JNIEnv *env, jobject activity, jfloat xd, jfloat yd)
{
	tvX += xd;
	tvY += yd;
}

JNIEXPORT void JNICALL Java_br_com_zenlato_showroom2013_activities_ARActivity_rotateTV(JNIEnv *env, jobject activity, jfloat angle)
{
	tvAngle += angle;
}

JNIEXPORT void JNICALL Java_br_com_zenlato_showroom2013_activities_ARActivity_resetTVPosition(JNIEnv *env, jobject activity)
{
	tvX = 0;
	tvY = 0;
	tvAngle = 0;
}

JNIEXPORT void JNICALL Java_br_com_zenlato_showroom2013_activities_ARActivity_setActivityPortraitMode(JNIEnv *env, jobject activity, jboolean isPortrait)
{
	portrait = isPortrait;
}

/* ARRenderer */

JNIEXPORT void JNICALL Java_br_com_zenlato_showroom2013_ar_ARRenderer_initRendering(JNIEnv *env, jobject renderer)
{
	renderingInited = 1;
}

JNIEXPORT void JNICALL Java_br_com_zenlato_showroom2013_ar_ARRenderer_updateRendering(JNIEnv *env, jobject renderer, jint width, jint height)
{
	viewWidth = width;
	viewHeight = height;
}

JNIEXPORT void JNICALL Java_br_com_zenlato_showroom2013_ar_ARRenderer_renderFrame(JNIEnv *env, jobject renderer)
{
	jclass qcar = (*env)->FindClass(env, "com/qualcomm/QCAR/QCAR");
	jboolean inView;

	if (qcar == NULL)
		return;
	inView = (*env)->CallStaticBooleanMethod(env, qcar, (*env)->GetStaticMethodID(env, qcar, "isMarkerInView", "()Z"));
	if (cameraRunning && trackerInited && inView) {
		jclass cls = (*env)->GetObjectClass(env, renderer);
		(*env)->CallVoidMethod(env, renderer, (*env)->GetMethodID(env, cls, "trackerFind", "()V"));
	} else {
		jclass cls = (*env)->GetObjectClass(env, renderer);
		(*env)->CallVoidMethod(env, renderer, (*env)->GetMethodID(env, cls, "trackerNotFound", "()V"));
	}
}

/* GUIManager */

JNIEXPORT void JNICALL Java_br_com_zenlato_showroom2013_ar_GUIManager_setTVSerie(JNIEnv *env, jobject gui, jint id)
{
	serie = id;
}

JNIEXPORT void JNICALL Java_br_com_zenlato_showroom2013_ar_GUIManager_setModelDimensions(JNIEnv *env, jobject gui, jfloat width, jfloat height, jfloat depth)
{
	modelWidth = width;
	modelHeight = height;
	modelDepth = depth;
}

JNIEXPORT void JNICALL Java_br_com_zenlato_showroom2013_ar_GUIManager_changeStatus(JNIEnv *env, jobject gui, jint flag)
{
	status = flag;
}

JNIEXPORT void JNICALL Java_br_com_zenlato_showroom2013_ar_GUIManager_setModelSize(JNIEnv *env, jobject gui, jint size)
{
	modelSize = size;
}

JNIEXPORT void JNICALL Java_br_com_zenlato_showroom2013_ar_GUIManager_nativeSetModeFlag(JNIEnv *env, jobject gui, jboolean flag)
{
	wallMode = flag;
}

/*
 * For the tests only: the state above as floats, in this order: serie, model size, wall mode,
 * status, camera running, tracker inited, texture count, first texture's width and height,
 * TV x, TV y, TV angle.
 */
JNIEXPORT jfloatArray JNICALL Java_br_com_zenlato_showroom2013_ar_FrameMarkersState_read(JNIEnv *env, jclass cls)
{
	jfloat v[12];
	jfloatArray a = (*env)->NewFloatArray(env, 12);

	v[0] = serie;
	v[1] = modelSize;
	v[2] = wallMode;
	v[3] = status;
	v[4] = cameraRunning;
	v[5] = trackerInited;
	v[6] = textureCount;
	v[7] = textureCount ? textures[0].width : 0;
	v[8] = textureCount ? textures[0].height : 0;
	v[9] = tvX;
	v[10] = tvY;
	v[11] = tvAngle;
	(*env)->SetFloatArrayRegion(env, a, 0, 12, v);
	return a;
}
