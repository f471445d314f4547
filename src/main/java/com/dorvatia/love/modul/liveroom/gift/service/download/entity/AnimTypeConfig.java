/*
 * Adds an animation type and lists of image names and frame directory names to the SVGA config
 * model; it holds data only.
 */
package com.dorvatia.love.modul.liveroom.gift.service.download.entity;

import com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.bean.SVGAConfigModel;

import java.util.List;

public class AnimTypeConfig extends SVGAConfigModel {

	public int animationType;

	public List<String> imageNameList;

	public List<String> frameDirNameList;
}
