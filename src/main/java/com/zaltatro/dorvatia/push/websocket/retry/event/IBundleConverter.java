/*
 * Lets an object write its state into an Android Bundle.
 */
package com.zaltatro.dorvatia.push.websocket.retry.event;

import android.os.Bundle;

public interface IBundleConverter{
    Bundle toBundle();
}
