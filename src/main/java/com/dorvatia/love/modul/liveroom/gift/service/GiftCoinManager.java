/*
 * Refreshes the logged-in user's coin balance from the server and publishes only the freshest
 * result. Every request is recorded in a TreeMap keyed by its elapsedRealtime start time. A
 * success publishes only if it belongs to the newest pending request, and older successes are
 * parked for use as a fallback. A failure falls back to the value stored under the newest
 * remaining key. Publishing stores the balance through UserSession.setLatitude, posts a RatioEvent
 * on EventBus and clears the map, so responses that arrive later publish nothing.
 */
package com.dorvatia.love.modul.liveroom.gift.service;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dorvatia.love.core.network.ResponseCallbacks;
import com.dorvatia.love.core.network.api.ApiEndpoints;
import com.dorvatia.love.modul.liveroom.event.RatioEvent;
import com.dorvatia.love.modul.liveroom.gift.entity.UserCoin;
import com.dorvatia.love.modul.user.UserSession;
import com.zaltatro.dorvatia.core.common.http.FxHttpClient;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class GiftCoinManager {

    private Handler mainHandler;
    /**
     * Lazily created. A value stays null until a response for an older request is parked there.
     */
    private TreeMap<Long, UserCoin> pendingRequests;

    private GiftCoinManager() {
    }

    /**
     * Double-checked locking; it is correct only because sInstance is volatile.
     */
    public static GiftCoinManager getInstance() {
        if (sInstance == null) {
            synchronized (GiftCoinManager.class) {
                if ( sInstance == null ) {
                    sInstance = new GiftCoinManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Makes sure requestCoin runs on the main looper. From another thread it posts the work and
     * returns at once.
     */
    public void refreshCoin() {
        if(Looper.myLooper() != Looper.getMainLooper()){
            postToMain(new Runnable() {
                                @Override
                                public void run() {
                    requestCoin();
                                }
                            });
            return;
        }
        requestCoin();
    }

    private void postToMain(Runnable runnable) {
        if ( mainHandler == null ) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }


    private static volatile GiftCoinManager sInstance;
    
    private void requestCoin() {
        // When logged out, nothing is recorded and no request is sent.
        if (!UserSession.isLoggedIn()) {
            return;
        }
        final long requestTime = SystemClock.elapsedRealtime();

        if (pendingRequests == null) {
            pendingRequests = new TreeMap<>();
        }
        // A null placeholder lets the newest-request check below see this request as pending
        // before its response arrives.
        pendingRequests.put(requestTime, null);
        FxHttpClient.getClientWithInterceptors()
                .setUrl(ApiEndpoints.USER_COIN.getUrl())
                .setMethod("POST")
                .request(new ResponseCallbacks.ObjectCallback<UserCoin>() {

                    @Override
                    public void onEntity(UserCoin coin) {
                        // An empty body drops only this request's entry and publishes nothing.
                        if (coin == null) {
                            pendingRequests.remove(requestTime);
                            return;
                        }
                        // Only the most recent request publishes its result; older ones are kept for fallback
                        Map.Entry<Long, UserCoin> last = pendingRequests.lastEntry();
                        // Example: requests start at 1000 and 1500. If 1000 answers first,
                        // lastEntry is 1500, so its coin is parked under 1000. When 1500 answers
                        // it is last, so it is published and the map is cleared.
                        if ( last != null ) {
                            if ( requestTime != last.getKey() ) {
                                pendingRequests.put(requestTime, coin);
                            }else{
                                updateCoin(coin.coin);
                            }
                        }
                    }

                    @Override
                    public void onFail(Integer errorCode, String errorMsg) {
                        // The loop leaves coin holding the value of the highest remaining key. If
                        // the request at 1500 fails while 1000 holds a parked coin, that coin is
                        // published. If the highest key is still waiting with null, nothing is
                        // published.
                        pendingRequests.remove(requestTime);
                        Iterator<Map.Entry<Long, UserCoin>> it = pendingRequests.entrySet().iterator();
                        UserCoin coin = null;
                        while (it.hasNext()) {
                            Map.Entry<Long, UserCoin> pair = it.next();
                            if ( pair != null ) {
                                coin = pair.getValue();
                            }
                        }
                        if ( coin != null ) {
                            updateCoin(coin.coin);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        // Network errors take the same fallback path as a failure, with code -1.
                        this.onFail(-1, null);
                    }
                });
    }

    private void updateCoin(double coin) {
        UserSession.setLatitude(coin);
        RatioEvent ratioEvent = new RatioEvent(coin);
        EventBus.getDefault().post(ratioEvent);
        // Clearing means any later response sees a null lastEntry, or an empty map on failure, and
        // publishes nothing.
        pendingRequests.clear();
    }
}
