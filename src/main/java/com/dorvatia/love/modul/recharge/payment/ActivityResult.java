/*
 * Pairs a result code with its returned Intent, as delivered to onActivityResult.
 */
package com.dorvatia.love.modul.recharge.payment;

import android.content.Intent;

public class ActivityResult {
    public int resultCode;
    public Intent data;

    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }
}
