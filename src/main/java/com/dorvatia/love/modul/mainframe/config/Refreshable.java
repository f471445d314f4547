/*
 * Single-method contract for a component that can be told to refresh.
 */
package com.dorvatia.love.modul.mainframe.config;

/**
 * Refreshable
 */
public interface Refreshable {
    void refresh();
}
