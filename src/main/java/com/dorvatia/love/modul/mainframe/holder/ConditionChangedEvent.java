/*
 * Holds two integers in public fields, both set once by the constructor.
 */
package com.dorvatia.love.modul.mainframe.holder;

/**
 * 筛选条件变化
 */
public class ConditionChangedEvent {

    public int first;
    public int second;
    public ConditionChangedEvent(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
