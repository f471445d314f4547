/*
 * Empty marker interface that declares no methods.
 */
package com.dorvatia.love.modul.mainframe.config;

public interface PanelMarker {
}
