/*
 * Wraps a native audio effect, chosen by an integer type code, behind a Java object. The type
 * constructor stores the code and asks native code to build the effect. Callers then switch it on
 * or off and push parameters, and call release when done. Every setParameter overload flattens its
 * int, int-array or double-array arguments into native-order byte arrays and passes them to the
 * byte[] overload, the only one that crosses into native code.
 */
package com.zaltatro.common.player.fxplayer.pusher.FXAudioEffect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public  abstract class  FXAudioEffect {

    /**
     * Type codes passed to JNI_construct; they run 0–24, 100–106 and 200–203, so they are
     * identifiers rather than indexes into any table.
     */
    protected static final int EFFECT_IIREQUALIZER = 0;
    protected static final int EFFECT_BASSEFFECT = 1;
    protected static final int EFFECT_SURROUNDANDVOLUME = 2;
    protected static final int EFFECT_ENVIRONMENTALREVERB  = 3;
    protected static final int EFFECT_EQUALIZER  = 4;
    protected static final int EFFECT_TRANSPOSER  = 5;
    protected static final int EFFECT_BASSBOOSTEFFECT = 6;
    protected static final int EFFECT_SURROUNDEFFECT = 7;
    protected static final int EFFECT_VOLUMEBOOSTEFFECT = 8;
    protected static final int EFFECT_VIPERIR = 9;
    protected static final int EFFECT_ACAPPELLA = 10;
    protected static final int EFFECT_SHIFT = 11;
    protected static final int EFFECT_STAGE = 12;
    protected static final int EFFECT_ELECTRIC = 13;
    protected static final int EFFECT_MONSTER = 14;
    protected static final int EFFECT_VIPER3D = 15;
    protected static final int EFFECT_VIRTUALIZER = 16;
    protected static final int EFFECT_VIPER4ANDROID = 17;
    protected static final int EFFECT_VIPERATOMSSURROUND = 18;
    protected static final int EFFECT_HEARINGCALIB = 19;
    protected static final int EFFECT_HEARINGCALIBSTAGE = 20;
    protected static final int EFFECT_VINYLENGINE = 21;
    protected static final int EFFECT_KTVEQUALIZER10 = 22;
    protected static final int EFFECT_RTREMIXER = 23;
    protected static final int EFFECT_ISOLATE = 24;
    protected static final int EFFECT_ENVIRONMENTALREVERB_LOW = 100;
    protected static final int EFFECT_DENOISER = 101;
    protected static final int EFFECT_DRCER = 102;
    protected static final int EFFECT_BEAUTIFYVOICE = 103;
    protected static final int EFFECT_AGC = 104;
    protected static final int EFFECT_PVBAR = 105;
    protected static final int EFFECT_SOUNDTOUCH = 106;


    protected static final int EFFECT_KS_LIYIN    = 200;
    protected static final int EFFECT_KS_ROTATE    = 201;
    protected static final int EFFECT_KS_PURE   = 202;
    protected static final int EFFECT_KS_HIFI   = 203;
    /**
     * Handle slot for the native side; the Java code here only sets it to 0.
     */
    private long mNativeContext = 0; // accessed by native methods
    /**
     * Stays -1 when the no-argument constructor is used, since only the type constructor sets it.
     */
    private int mEffectType = -1;

    /**
     * Makes no JNI_construct call, so the object has no native effect built by this class and
     * reports type -1.
     */
    public FXAudioEffect() {}

    /**
     * The throws clause names an unchecked exception, so callers are not forced to catch it.
     */
    protected FXAudioEffect(int mEffectType) throws IllegalArgumentException
    {
        this.mEffectType = mEffectType;
        JNI_construct(mEffectType);
    };

    /***
     * 释放化效对象
     */
    public void release()
    {
        // Only the native side is torn down; mEffectType is untouched, so getEffectType still
        // returns the old code afterwards.
        JNI_release();
    }

    /***
     * 获取化效对象类型
     * @return
     */
    public int getEffectType()
    {
        return mEffectType;
    }

    /***
     * 启用与禁用化效器
     * @param enable true启用，false禁用
     * @return
     */
    public int setEnabled(boolean enable)
    {
        // Returns the native status code unchanged.
        return JNI_setEnabled(enable);
    }

    /***
     * 设置参数
     * @param param 参数Id, 各化效器具体定义不同
     * @param value 附加值，各化效器具体定义不同
     * @return
     */
    protected int setParameter(byte[] param, byte[] value)
    {
        // Lengths are read from the arrays here, so a null param or value throws
        // NullPointerException before any native call.
        return JNI_setParameter(param.length,param, value.length,value);
    }

    /***
     * 设置参数
     * @param param 参数Id, 各化效器具体定义不同
     * @param value int型附加值，各化效器具体定义不同
     * @return
     */
    protected int setParameter(int param, int value)
    {
        // Each int becomes 4 bytes; on a little-endian device param 3 becomes 03 00 00 00.
        return setParameter(intToByteArray(param), intToByteArray(value));
    }

    /***
     * 设置参数
     * @param param 参数Id, 各化效器具体定义不同
     * @param value 附加值，各化效器具体定义不同
     * @return
     */
    protected int setParameter(int param, byte[] value)
    {
        return setParameter(intToByteArray(param), value);
    }

    /***
     * 设置参数
     * @param param 参数Id, 各化效器具体定义不同
     * @param value int数组附加值，各化效器具体定义不同
     * @return
     */
    protected int setParameter(int param, int[] value)
    {
        // An array of n ints gives 4n bytes; an empty array sends a zero-length value.
        return setParameter(intToByteArray(param), intArrayToByteArray(value));
    }

    /***
     * 设置参数
     * @param param 参数Id, 各化效器具体定义不同
     * @param value double数组附加值，各化效器具体定义不同
     * @return
     */
    protected int setParameter(int param, double[] value)
    {
        // Each double takes 8 bytes, so three values become a 24-byte value.
        return setParameter(intToByteArray(param), doubleArrayToByteArray(value));
    }

    /***
     * 设置参数
     * @param param 参数Id数组, 各化效器具体定义不同
     * @param value int数组附加值，各化效器具体定义不同
     * @return
     */
    protected int setParameter(int[] param, int[] value)
    {
        // Both sides are flattened the same way, so two ids send 8 bytes of param.
        return setParameter(intArrayToByteArray(param), intArrayToByteArray(value));
    }


    private native void JNI_release();
    private native int JNI_setEnabled(boolean enable);
    private native int JNI_setParameter(int nExtraDataLen, byte[] pExtraData, int nExtraValueDataLen, byte[] pExtraValueData);
    private native int JNI_getParameter(int nExtraDataLen, byte[] pExtraData, int nExtraValueDataLen, byte[] pExtraValueData);
    /**
     * Protected so subclasses can call it directly.
     */
    protected native void  JNI_construct(int nEffectType);

    /**
     * ByteBuffer defaults to big-endian; switching to native order lays the bytes out the way
     * native code on the same device reads an int.
     */
    protected byte[] intToByteArray(int a) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.nativeOrder());
        buffer.putInt(a);
        return buffer.array();
    }

    /**
     * Open to subclasses; 4 bytes per float in native order.
     */
    protected byte[] floatArrayToByteArray(float[] f) {
        ByteBuffer buffer = ByteBuffer.allocate(f.length * 4);
        buffer.order(ByteOrder.nativeOrder());
        for (float res : f) {
            buffer.putFloat(res);
        }
        return buffer.array();
    }

    private byte[] doubleArrayToByteArray(double[] f) {
        ByteBuffer buffer = ByteBuffer.allocate(f.length * 8);
        buffer.order(ByteOrder.nativeOrder());
        for (double res : f) {
            buffer.putDouble(res);
        }
        return buffer.array();
    }

    /**
     * Shares the int layout of intToByteArray, one element after another.
     */
    private byte[] intArrayToByteArray(int[] f) {
        ByteBuffer buffer = ByteBuffer.allocate(f.length * 4);
        buffer.order(ByteOrder.nativeOrder());
        for (int res : f) {
            buffer.putInt(res);
        }
        return buffer.array();
    }

}
