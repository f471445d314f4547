/*
 * Receives Tinker's patch result. After stopping the patch process it deletes the raw patch file
 * whether or not patching succeeded. On success, when the inherited checkIfNeedKill reports that a
 * restart is needed, it waits 2000 ms on the main looper and posts a FixLevelEvent with the level
 * stored by HotFixTinkerManager.
 */
package com.dorvatia.love.core.hotfix.tinker;

import android.os.Handler;
import android.os.Looper;

import com.dorvatia.love.core.hotfix.event.FixLevelEvent;
import com.zaltatro.dorvatia.core.common.logger.FxLogger;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerServiceInternals;

import de.greenrobot.event.EventBus;

import java.io.File;

public class TinkerResultService extends DefaultTinkerResultService {

    @Override
    public void onPatchResult(final PatchResult result) {
        // A null result is only logged; nothing is killed or deleted.
        if (result == null) {
            FxLogger.error("TinkerResultService","SampleResultService received null result!!!!");
            return;
        }
        FxLogger.debug("TinkerResultService","SampleResultService receive result: %s", result.toString());

        //first, we want to kill the recover process
        TinkerServiceInternals.killTinkerPatchServiceProcess(this.getApplicationContext());
        //second, we want to delete the raw patch file
        if (result.isSuccess) {
            deleteRawPatchFile(new File(result.rawPatchFilePath));
            if (checkIfNeedKill(result)) {
                // The delay runs on the main looper, so the event is posted from the main thread.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int fixLevel = HotFixTinkerManager.loadFixLevel();
                        // an unset fix level (0) falls back to 3
                        EventBus.getDefault().post(new FixLevelEvent(fixLevel == 0 ? 3 : fixLevel));
                    }
                }, 2000L);

                FxLogger.info("TinkerResultService", "I have already install the newly patch version! need kill ");
            } else {
                FxLogger.info("TinkerResultService", "I have already install the newly patch version!");
            }
        } else {
            deleteRawPatchFile(new File(result.rawPatchFilePath));
        }
    }
}
