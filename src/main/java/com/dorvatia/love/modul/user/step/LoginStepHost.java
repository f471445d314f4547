/*
 * Declares a holder of LoginStep objects that also receives activity results.
 */
package com.dorvatia.love.modul.user.step;

import android.content.Intent;

import java.util.List;

public interface LoginStepHost {

    List<LoginStep> getSteps();

    void onActivityResult(int requestCode, int resultCode, Intent data);

}
