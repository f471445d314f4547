/*
 * Stores a clone, so later changes to the caller's Intent object don't show through; a null Intent
 * throws.
 */
package com.dorvatia.love.modul.user.event;

import android.content.Intent;

public class IntentEvent {

	public Intent intent;
	
	public IntentEvent(Intent intent) {
		this.intent = (Intent)intent.clone();
	}

}
