/*
 * Keeps a snapshot of another user's IM profile so BaseChatActivity can later tell whether the
 * nickname or face URL changed: loadProfile stores it, getPeerId reads its identifier, and
 * isProfileChanged compares it.
 */
package com.dorvatia.love.modul.chat;

import android.text.TextUtils;

import com.dorvatia.love.modul.user.UserSession;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;

class PeerProfile {

    private TIMUserProfile profile;

    /**
     * @param peerId 输入
     */
    public void loadProfile(String peerId) {
        // Cleared first, so an empty id or the own account id leaves no profile, and getPeerId
        // then returns empty.
        profile = null;
        if (!TextUtils.isEmpty(peerId) && !peerId.equals(String.valueOf(UserSession.getAccountId()))) {
            profile = TIMFriendshipManager.getInstance().queryUserProfile(peerId);
        }
    }

    public String getPeerId() {
        if (profile != null) {
            return profile.getIdentifier();
        }
        return "";
    }

    /**
     * 判断是否有资料变化
     */
    public boolean isProfileChanged(TIMUserProfile other) {
        boolean changed = false;
        if (other != null && profile != null) {
            // Null and empty are both treated as "", so a change between null and empty does not
            // count.
            String nickName = TextUtils.isEmpty(other.getNickName()) ? "" : other.getNickName();
            String faceUrl = TextUtils.isEmpty(other.getFaceUrl()) ? "" : other.getFaceUrl();
            if (!nickName.equals(TextUtils.isEmpty(profile.getNickName()) ? "" : profile.getNickName())
                    || !faceUrl.equals(TextUtils.isEmpty(profile.getFaceUrl()) ? "" : profile.getFaceUrl())) {
                changed = true;
            }
        }
        return changed;
    }
}
