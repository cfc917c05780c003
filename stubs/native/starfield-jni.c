/*
 * Stand-in (stubs/) for the blob game's native library starfield-jni, which can't be had. It writes
 * no physics: BlobUpdate steps the game's own Java physics (MX_Logic with the jump flag as
 * key_space, then MX_Render, which draws the blob's outline into blob.g_pLineVerts) and copies
 * those line vertices into the buffer from its position as 16.16 fixed x, y, z.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_solrevel_Game_Blob_blob_BlobInit(JNIEnv *env, jobject self)
{
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_solrevel_Game_Blob_blob_BlobUpdate(JNIEnv *env, jobject self, jfloat time, jobject buffer, jboolean jump)
{
	jclass c = (*env)->GetObjectClass(env, self);
	(*env)->SetBooleanField(env, self, (*env)->GetFieldID(env, c, "key_space", "Z"), jump);
	(*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, c, "MX_Logic", "(F)V"), time);
	(*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, c, "MX_Render", "()V"));
	if ((*env)->ExceptionCheck(env))
		return 0; /* the physics threw: it reaches the Java caller */
	jint n = (*env)->GetStaticIntField(env, c, (*env)->GetStaticFieldID(env, c, "g_nLines", "I"));
	jobjectArray verts = (jobjectArray) (*env)->GetStaticObjectField(env, c,
			(*env)->GetStaticFieldID(env, c, "g_pLineVerts", "[Lcom/solrevel/Game/Blob/blob$CUSTOMVERTEX;"));
	jint pos = (*env)->CallIntMethod(env, buffer, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, buffer), "position", "()I"));
	jint *out = (jint *) (*env)->GetDirectBufferAddress(env, buffer) + pos;
	for (jint i = 0; i < n; i++) {
		jobject v = (*env)->GetObjectArrayElement(env, verts, i);
		jclass vc = (*env)->GetObjectClass(env, v);
		out[3 * i] = (jint) ((*env)->GetFloatField(env, v, (*env)->GetFieldID(env, vc, "x", "F")) * 65536.0f);
		out[3 * i + 1] = (jint) ((*env)->GetFloatField(env, v, (*env)->GetFieldID(env, vc, "y", "F")) * 65536.0f);
		out[3 * i + 2] = (jint) ((*env)->GetFloatField(env, v, (*env)->GetFieldID(env, vc, "z", "F")) * 65536.0f);
		(*env)->DeleteLocalRef(env, vc);
		(*env)->DeleteLocalRef(env, v);
	}
	return n;
}
