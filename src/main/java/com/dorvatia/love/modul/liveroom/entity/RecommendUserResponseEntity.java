/*
 * One page of recommended users, with an invite limit and a next-page flag. The class is final,
 * its fields are private, and they are reached only through final getters and setters. The
 * constructor and setList store the list reference as given.
 */
package com.dorvatia.love.modul.liveroom.entity;

import java.util.List;

public final class RecommendUserResponseEntity implements Entity {
    private int inviteCount;
    private int hasNextPage;
    private List<RecommendUserEntity> list;

    public RecommendUserResponseEntity(int inviteCount, int hasNextPage, List<RecommendUserEntity> list) {
        this.inviteCount = inviteCount;
        this.hasNextPage = hasNextPage;
        this.list = list;
    }

    /**
     * 是否还有新的数据
     *
     * @return 0没有下一页数据，1有下一页数据
     */
    public final int getHasNextPage() {
        // Returns the stored int unchanged, so values other than 0 or 1 pass through as well.
        return hasNextPage;
    }

    /**
     * 获取邀约上限
     */
    public final int getInviteCount() {
        return inviteCount;
    }

    /**
     * Returns null if the object was constructed or set with null, so check before iterating.
     */
    public final List<RecommendUserEntity> getList() {
        return list;
    }

    public final void setHasNextPage(int hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public final void setInviteCount(int inviteCount) {
        this.inviteCount = inviteCount;
    }

    public final void setList(List<RecommendUserEntity> list) {
        this.list = list;
    }
}
