/*
 * Holds fixed integer resource ids in nested classes, in the layout of Android's generated R
 * class. Each value must match the id the build assigns to its resource, or lookups through these
 * constants resolve to the wrong resource.
 */
package com.zaltatro.dorvatia.allinone.base;

public final class ResIds {
	
	public static final class SvgaImageViewAttrs {

        public static final int fa_FXSVGAImageView_fa_antiAlias = 0x0;

        public static final int fa_FXSVGAImageView_fa_autoPlay = 0x1;

        public static final int fa_FXSVGAImageView_fa_clearsAfterStop = 0x2;

        public static final int fa_FXSVGAImageView_fa_fillMode = 0x3;

        public static final int fa_FXSVGAImageView_fa_loopCount = 0x4;

        public static final int fa_FXSVGAImageView_fa_source = 0x5;

        /**
         * The index constants above are positions in this array. For example,
         * fa_FXSVGAImageView_fa_fillMode = 3 selects 0x7f0400ae, so reordering the array breaks
         * every index.
         */
        public static final int[] fa_FXSVGAImageView = {
        0x7f040099, 0x7f04009a, 0x7f04009d, 0x7f0400ae, 0x7f0400b5, 0x7f0400d7
        };
    }
		
	public static final class AnimationIds {

        public static final int fa_animation_render_fade_out = 0x7f01001e;
    }
	
	public static final class GlGiftShaderIds {

		public static final int fa_glgift_fragment_shader = 0x7f0d0001;

		public static final int fa_glgift_vertex_shader = 0x7f0d0002;
	}
}
