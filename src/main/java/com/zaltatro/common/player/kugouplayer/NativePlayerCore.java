/*
 * Wraps a native library, loaded once in the static initialiser, that turns Java objects, maps and
 * byte arrays into encoded strings, numbers or bytes. A shared instance is built at class load,
 * and getInstance runs native initialisation with the application context until it reports
 * success. Map-based encoders first flatten the map through toPairList into key/value byte pairs,
 * each value tagged with a type letter. Session-style calls and release are synchronized on the
 * instance, and finalize calls release.
 */
package com.zaltatro.common.player.kugouplayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NativePlayerCore {

    /**
     * Created after the library loads, so its native methods are linked before first use.
     */
    static final NativePlayerCore INSTANCE;

    private long mNativeContext = 0;

    /**
     * Stays false while native init returns non-zero, so each later getInstance tries again.
     */
    boolean initialized = false;

    static {
        // If loading fails, class initialisation fails and the class cannot be used.
        System.loadLibrary("j");
        INSTANCE = new NativePlayerCore();
    }

    NativePlayerCore() {}

    /**
     * Locks the class, so two threads cannot run the first init at once; the application context
     * keeps the singleton from holding an Activity.
     */
    public synchronized static NativePlayerCore getInstance(Context context){
        return INSTANCE.init(context);
    }

     NativePlayerCore init(Context context) {
        if(!initialized) {
            initialized = _k(context.getApplicationContext()) == 0;
        }
        return this;
    }

    public int encodeToInt(Object v){return _c(v);}
    public String encodeToString(Object v){return _d(v);}
    public String encodeToText(Object v){return _e(v);}

    @Deprecated
    public int encodeLegacyInt(Object v){return _f(v);}
    /**
     * A non-Map argument becomes an empty list, which is still passed on.
     */
    public String encodeParams(Object v){ return encodeList(toPairList(v));}
    public String encodeHashed(Object v){return _h(v);}
    public String encodeList(Object v){ return _i(v);}
    public String encodeParamsV2(Object v){ return encodeListV2(toPairList(v));}
    public String encodeListV2(Object v){return _i1(v);}

    /**
     * 把Map转为键值字节对，值的首字节标明类型（I/J/F/D/S）
     */
    public List<Pair<byte[],byte[]>> toPairList(Object v){
        // Example: {"a"=42} with an Integer value gives key bytes "a" and value bytes 'I','4','2'.
        // Pairs follow the map's iteration order, and both sides use the default charset.
        List<Pair<byte[],byte[]>> list=new ArrayList<>();
        Map<?,?> map=null;
        if(v instanceof Map){
            map=(Map<?,?>)v;
            for(Map.Entry<?,?> entry:map.entrySet()){
                Object key=entry.getKey(),value=entry.getValue();
                // Entries with a null key or value are skipped, as are keys whose text is empty.
                if(key==null||value==null){
                    continue;
                }
                String keyText=key.toString();
                String valueText=value.toString();
                if(TextUtils.isEmpty(keyText)||valueText==null){
                    continue;
                }
                byte[] valueBytes=valueText.getBytes(),encodedValue=new byte[valueBytes.length+1];
                if(value instanceof Integer){
                    encodedValue[0]='I';
                }else if(value instanceof Long){
                    encodedValue[0]='J';
                }else if(value instanceof Float){
                    encodedValue[0]='F';
                }else if(value instanceof Double){
                    encodedValue[0]='D';
                }else{
                    // Any other type, such as Boolean or Short, is tagged as a string.
                    encodedValue[0]='S';
                }
                System.arraycopy(valueBytes,0,encodedValue,1,valueBytes.length);
                list.add(new Pair<>(keyText.getBytes(),encodedValue));
            }
        }
        return list;
    }

    /**
     * Builds a separate instance, not the singleton; init is tried once here and never retried.
     */
    public NativePlayerCore(Context context) {
        initialized = _k(context.getApplicationContext()) == 0;
    }

    public void clearSession(String v){
        _l(v);
    }

    public String readSession(Object v){
        return _m(v);
    }

    public void resetSession(String v){
        _n(v);
    }

    public byte[] transformBytes(byte[] v){
        return _o(v);
    }

    public boolean isValid(Object v){
        return _p(v);
    }

    public String getFormattedString(Object v){
        return _q(v);
    }

    public long getLongValue(Object v){
        return _r(v);
    }

    public long getLongValueV2(Object v){
        return _s(v);
    }


    @Override
    protected void finalize() throws Throwable {
        // Runs only for instances from the public constructor; INSTANCE stays reachable through
        // the static field, so it is not collected.
        release(null);
        super.finalize();
    }

    public static String decodeToString(byte[] v){
        return _t(v);
    }

    public static ResultHolder decodeToParams(byte[] v){
        Object result=_u(v);
        // Casts whatever native code returns; a non-null object of another type throws
        // ClassCastException.
        return result!=null?(ResultHolder)result:null;
    }

    public static byte[] mixBytes(byte[] v,byte[] v2){
        return _v(v,v2);
    }

    public String encodeMapToString(Map<?,?> v){
        return _x(toPairList(v));
    }

    native int _k(Object o);

    native int _c(Object o);

    native String _d(Object o);

    native String _e(Object o);

    native int _f(Object o);

    native String _h(Object o);

    native String _i(Object o);

    native String _i1(Object o);

    /**
     * These natives lock the instance, so session calls on one object run one at a time; the
     * natives above take no lock.
     */
    synchronized native void _l(Object o);

    synchronized native String _m(Object o);

    synchronized native void _n(Object o);

    synchronized native byte[] _o(Object o);

    synchronized native boolean _p(Object o);

    synchronized native String _q(Object o);

    synchronized native long _r(Object o);

    synchronized native long _s(Object o);

    synchronized native void release(Object o);

    static native String _t(Object o);

    static native Object _u(Object o);

    private static native byte[] _v(byte[] data1,byte[] type);

    native String _x(Object o);

    /**
     * Fields start at 0 and null until native code fills them.
     */
    public static class ResultHolder{
        public int code=0;
        public byte[] payload=null;
        public byte[] extra=null;

        public ResultHolder(){}
    }
}
