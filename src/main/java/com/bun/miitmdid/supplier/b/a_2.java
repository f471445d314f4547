/*
 * Declares every member native, both the InnerIdSupplier queries and the static helpers that take
 * an a_2 instance, so all behaviour is bound from a native library at runtime; calling any of them
 * before that binding throws UnsatisfiedLinkError.
 */
package com.bun.miitmdid.supplier.b;

import android.content.Context;

import com.bun.miitmdid.supplier.InnerIdSupplier;
import com.bun.miitmdid.utils.SupplierListener;

public class a_2 implements InnerIdSupplier {

	static native Context access$2400(a_2 supplier);

	static native String access$2700(a_2 supplier, String value);

	static native boolean access$2800(a_2 supplier, boolean flag);

	static native String access$3200(a_2 supplier);

	static native boolean access$4800(a_2 supplier);

	@Override
	public native boolean isSupported();

	@Override
	public native String getOAID();//获取OAID

	@Override
	public native String getVAID();//获取VAID

	@Override
	public native String getAAID();//获取AAID

	@Override
	public native String getUDID();//获取UDID

	@Override
	public native void shutDown();//释放资源

	public native boolean b();

	public native void a(SupplierListener listener);
}
