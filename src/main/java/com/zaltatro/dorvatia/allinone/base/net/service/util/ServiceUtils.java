/*
 * Holds the request service's helpers. postOnMainThread runs work on the main thread.
 * getResponseType walks a callback class's generic interfaces and superclasses to find the type
 * its answers are converted to. md5 turns a key into a hex name.
 */
package com.zaltatro.dorvatia.allinone.base.net.service.util;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.dorvatia.allinone.base.net.service.ResponseCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers of the request service: the main thread, the answer type a callback asks for, md5.
 */
public class ServiceUtils {
    /**
     * Bound to the main looper, so posted runs execute on the UI thread whichever thread posts
     * them.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void postOnMainThread(Runnable run) {
        // Already on the main thread the work runs at once, inline, rather than after the messages
        // already queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            MAIN.post(run);
        }
    }

    /**
     * The type argument of ResponseCallback as the callback's class binds it, with the type
     * variables of its superclasses filled in (a callback class extending
     * {@code Base<T> implements ResponseCallback<Entity<T>>} with {@code T = Foo} gives
     * {@code Entity<Foo>}). Object when nothing binds it.
     */
    public static Type getResponseType(Class<?> callbackClass) {
        Type found = find(callbackClass, new HashMap<TypeVariable<?>, Type>());
        return found == null ? Object.class : found;
    }

    /**
     * Checks interfaces before the superclass, and carries a map from each type variable to the
     * type bound to it so far. For a class extending Base<Foo>, where Base<T> implements
     * ResponseCallback<Entity<T>>, T is mapped to Foo first, so the argument Entity<T> comes out
     * as Entity<Foo>.
     */
    private static Type find(Type type, Map<TypeVariable<?>, Type> bound) {
        Class<?> raw;
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            raw = (Class<?>) p.getRawType();
            TypeVariable<?>[] vars = raw.getTypeParameters();
            Type[] args = p.getActualTypeArguments();
            // A new map for each level, so bindings made on one branch do not leak into sibling
            // interfaces or the superclass.
            Map<TypeVariable<?>, Type> next = new HashMap<>(bound);
            for (int i = 0; i < vars.length; i++) {
                // Arguments are resolved against the outer bindings, because they name the
                // subclass's variables, not this class's.
                next.put(vars[i], substitute(args[i], bound));
            }
            bound = next;
            if (raw == ResponseCallback.class) {
                return bound.get(vars[0]);
            }
        } else if (type instanceof Class) {
            raw = (Class<?>) type;
        } else {
            // Any other type form (wildcard, array, bare variable) cannot lead to ResponseCallback
            // here, so the search ends on this branch.
            return null;
        }
        for (Type itf : raw.getGenericInterfaces()) {
            Type t = find(itf, bound);
            if (t != null) {
                return t;
            }
        }
        Type sup = raw.getGenericSuperclass();
        return sup == null ? null : find(sup, bound);
    }

    private static Type substitute(Type t, final Map<TypeVariable<?>, Type> bound) {
        if (t instanceof TypeVariable) {
            Type b = bound.get(t);
            // A variable that nothing binds becomes Object.
            return b == null ? Object.class : b;
        }
        if (t instanceof ParameterizedType) {
            final ParameterizedType p = (ParameterizedType) t;
            Type[] args = p.getActualTypeArguments();
            final Type[] resolved = new Type[args.length];
            for (int i = 0; i < args.length; i++) {
                resolved[i] = substitute(args[i], bound);
            }
            // Rebuilds the parameterized type with its resolved arguments through Gson's helper,
            // so the result can be handed to a Gson converter.
            return com.google.gson.internal.$Gson$Types.newParameterizedTypeWithOwner(p.getOwnerType(), p.getRawType(), resolved);
        }
        return t;
    }

    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] d = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // Masks the byte to 0–255 and pads to two digits, so each digest byte adds exactly
                // two hex characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // On any failure the key's hashCode (which may be negative, e.g. "-42") is used as the
            // name instead.
            return String.valueOf(text.hashCode());
        }
    }
}
