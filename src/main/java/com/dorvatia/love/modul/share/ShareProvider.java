/*
 * Supplies share channels, tells whether sharing is available, and takes activity results to pass
 * on.
 */
package com.dorvatia.love.modul.share;

import android.content.Intent;

import java.util.List;

public interface ShareProvider {
    List<ShareChannel> getShareChannels();
    boolean isShareAvailable();
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
