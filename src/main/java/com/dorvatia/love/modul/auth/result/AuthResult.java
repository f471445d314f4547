/*
 * Immutable holder for one integer authentication result code.
 */
package com.dorvatia.love.modul.auth.result;

public class AuthResult {

    public final int code;

    public AuthResult(int resultCode) {
        this.code = resultCode;
    }
}
