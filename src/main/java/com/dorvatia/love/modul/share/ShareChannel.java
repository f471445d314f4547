/*
 * One share target: name, icon, numeric type, a share action fed by a Bundle, and an
 * activity-result hook.
 */
package com.dorvatia.love.modul.share;

import android.content.Intent;
import android.os.Bundle;

public interface ShareChannel {

    String getName();

    int getIconResId();

    int getType();

    void share(Bundle args);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
