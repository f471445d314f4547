/*
 * Mutable group of three strings in public fields, all set together by the constructor.
 */
package com.dorvatia.love.modul.liveroom.entity;

public class StringTriple {
    public String first;
    public String second;
    public String third;

    public StringTriple(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
