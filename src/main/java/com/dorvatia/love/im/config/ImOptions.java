/*
 * Plain holder for the IM root directory, which ImConfig.init sets, and a recording limit of 60
 * seconds that has no setter.
 */
package com.dorvatia.love.im.config;

/**
 * IM选项：本地文件根目录、最长录音秒数
 */
public class ImOptions {

    private String rootDir;

    private int maxRecordSeconds = 60;

    public String getRootDir() {
        return rootDir;
    }

    public void setRootDir(String rootDir) {
        this.rootDir = rootDir;
    }

    public int getMaxRecordSeconds() {
        return maxRecordSeconds;
    }
}
