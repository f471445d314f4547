/*
 * Holds all of its state in static fields, namely a lock object, several references, a
 * HandlerThread with its Handler, and four strings, while every method is native. The private
 * constructor means instances can only be created from inside this class or from its native code.
 */
package com.bun.miitmdid.supplier.g.a;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class b {
	
	/**
	 * g is created when the class loads, so it exists before any native method runs; all the other
	 * fields start as null or false.
	 */
	private static Object g = new Object();
	private static a_2 c;
	private static c d;
	private static c e;
	private static c f;
	
	private static b b;
	private static boolean a;

	private static HandlerThread h = null;
	private static Handler i = null;

	private static String j = null;
	private static String k = null;
	private static String l = null;
	private static String m = null;
	
	private b() {
	}
	
	public native boolean a();
	
	public native String b();
	
	public native String a(String key);
	
	private static native void a(Context context, int type, String value);

	public static native b a(Context context);

	public static native String a(String key, String defValue);

	private native void b(int type, String value);

	public native void a(int type, String value);

	public native String b(String key);

	public static native void c();

	private static native void f();

	static native String access$2400(String value);

	static native a_2 access$2700();

	static native Object access$2800();
}
