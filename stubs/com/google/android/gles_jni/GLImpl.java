/*
 * Stand-in for Android's GL implementation, whose native code does not exist off a device.
 * EGL10's static init builds one through EGLContextImpl; it holds nothing and is never drawn with.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

/**
 * Implements only the empty GL interface, where Android's also implements GL10 and GL11.
 */
public class GLImpl implements GL {
}
