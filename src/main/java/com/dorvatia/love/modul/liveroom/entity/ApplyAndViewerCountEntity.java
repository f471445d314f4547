/*
 * Holds applicant and viewer counts split between women and men, plus one overall apply count. The
 * constructor sets all five at once, and each can be changed later through its own setter. Nothing
 * here derives applyCount from the per-gender values, so whoever updates one count must update any
 * related count as well.
 */
package com.dorvatia.love.modul.liveroom.entity;

public final class ApplyAndViewerCountEntity implements Entity{
    private int womenApplyCount;
    private int womenViewerCount;
    private int menApplyCount;
    private int menViewerCount;
    /**
     * Stored on its own rather than computed from womenApplyCount and menApplyCount.
     */
    private int applyCount;

    public ApplyAndViewerCountEntity(int womenApplyCount, int womenViewerCount, int menApplyCount, int menViewerCount, int applyCount) {
        this.womenApplyCount = womenApplyCount;
        this.womenViewerCount = womenViewerCount;
        this.menApplyCount = menApplyCount;
        this.menViewerCount = menViewerCount;
        this.applyCount = applyCount;
    }

    public final int getWomenApplyCount() {
        return this.womenApplyCount;
    }

    public final void setWomenApplyCount(int applyCount) {
        this.womenApplyCount = applyCount;
    }

    public final int getWomenViewerCount() {
        return this.womenViewerCount;
    }

    public final void setWomenViewerCount(int viewerCount) {
        this.womenViewerCount = viewerCount;
    }

    public final int getMenApplyCount() {
        return this.menApplyCount;
    }

    public final void setMenApplyCount(int applyCount) {
        this.menApplyCount = applyCount;
    }

    public final int getMenViewerCount() {
        return this.menViewerCount;
    }

    public final void setMenViewerCount(int viewerCount) {
        this.menViewerCount = viewerCount;
    }

    public final int getApplyCount() {
        return this.applyCount;
    }

    public final void setApplyCount(int count) {
        this.applyCount = count;
    }
}
