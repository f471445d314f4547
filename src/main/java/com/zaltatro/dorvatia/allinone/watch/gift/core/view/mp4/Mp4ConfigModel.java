package com.zaltatro.dorvatia.allinone.watch.gift.core.view.mp4;

/**
 * The MP4 gift model under the name the download code imports.
 */
public class Mp4ConfigModel extends com.zaltatro.dorvatia.allinone.watch.gift.core.view.model.Mp4ConfigModel {
}
