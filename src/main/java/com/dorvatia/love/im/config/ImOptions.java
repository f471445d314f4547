package com.dorvatia.love.im.config;

/**
 * Has no fields; ImConfig.init still creates one and stores it through setOptions.
 */
public class ImOptions {

}
