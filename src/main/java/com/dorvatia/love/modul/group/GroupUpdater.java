/*
 * Compares the group info that IMManager returns with the given name and face URL. If they differ,
 * or no info is found, it asks IMManager to refresh that group's info, and it returns whether a
 * refresh was requested.
 */
package com.dorvatia.love.modul.group;

import android.text.TextUtils;

import com.dorvatia.love.im.IMManager;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;

import java.util.Arrays;

public class GroupUpdater
{
    public static boolean syncGroupInfo(String groupId, String groupName, String groupFace)
    {
        TIMGroupDetailInfo info = IMManager.getInstance().queryGroupInfo(groupId);
        boolean needModify = false;
        if (null != info)
        {
            // A null or empty stored value is compared as an empty string, so a null argument
            // always counts as a change.
            String nameTemp = TextUtils.isEmpty(info.getGroupName()) ? "" : info.getGroupName();
            String faceTemp = TextUtils.isEmpty(info.getFaceUrl()) ? "" : info.getFaceUrl();
            needModify = !(nameTemp.equals(groupName) && faceTemp.equals(groupFace));
        }
        else
        {
            needModify = true;
        }

        if (needModify)
        {
            IMManager.getInstance().queryGroupInfos(Arrays.asList(groupId), null);
        }
        return needModify;
    }
}
