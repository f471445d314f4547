/*
 * Wraps the native "kgbeauty" library, which is loaded when the class is first initialized. The
 * constructor calls InitBeauty and then binds five lookup-table textures from assets to the
 * KU_GOU_BEAUTY_LOOK ids. Render chains the beauty, filter, deform and 2D sticker native passes,
 * feeding each the texture id returned by the one before, and returns the id from the last pass.
 * Native effect settings are grouped: a group code followed by ids numbered within that group.
 */
package com.zaltatro.beauty;

import android.content.Context;

import com.zaltatro.beauty.assets.AssetTextureLoader;

public class NativeVideoEffect {
	 /**
	  * Sticker status codes: -1 for error, 2 for start and 3 for stop.
	  */
	 public static final int KU_GOU_2D_STICKER_ERROR = -1;	 
	 public static final int KU_GOU_2D_STICKER_START = 2;
     public static final int KU_GOU_2D_STICKER_STOP = 3; 
     
	 /**
	  * KU_GOU_BEAUTY, KU_GOU_FILTER and KU_GOU_DEFORM are group codes 1, 2 and 3. The ids in each
	  * group restart at 1, so an id is only distinct together with its group.
	  */
	 public static final int KU_GOU_BEAUTY = 1;	  
	 public static final int KU_GOU_BEAUTY_MO_PI = 1;
	 public static final int KU_GOU_BEAUTY_MEI_BAI = 2;	 
	 public static final int KU_GOU_BEAUTY_MAI_HUANG = 3;
	 public static final int KU_GOU_BEAUTY_FEN_NEN = 4;
	 public static final int KU_GOU_BEAUTY_HONG_RUN = 5;
	 public static final int KU_GOU_BEAUTY_RUN_BAI = 6;
	 public static final int KU_GOU_BEAUTY_QIN_XI = 7;
	 
	 public static final int KU_GOU_FILTER = 2;	 
	 public static final int KU_GOU_FILTER_NATURAL = 1;
	 public static final int KU_GOU_FILTER_AUTUMN = 2;	 
	 public static final int KU_GOU_FILTER_FOREST = 3;
	 public static final int KU_GOU_FILTER_SUMMER = 4;
	 public static final int KU_GOU_FILTER_SOFT = 5;
	 public static final int KU_GOU_FILTER_WINTER = 6;	
	 
	 public static final int KU_GOU_DEFORM = 3;
	 public static final int KU_GOU_DEFORM_BIG_EYE = 1;
	 public static final int KU_GOU_DEFORM_THIN_FACE = 2;	 
	 public static final int KU_GOU_DEFORM_SHRINK_FACE = 3;
	 public static final int KU_GOU_DEFORM_SMALL_FACE = 4;
	 public static final int KU_GOU_DEFORM_CUT_FACE = 5;
	 public static final int KU_GOU_DEFORM_FOREHEAD = 6;
	 public static final int KU_GOU_DEFORM_MOUTH = 7;
	 public static final int KU_GOU_DEFORM_NOSE = 8;
	 public static final int KU_GOU_DEFORM_XIA_BA = 9;
	 public static final int KU_GOU_DEFORM_EYE_DIS = 10;
	 public static final int KU_GOU_DEFORM_FACE_SHAPE_NATURAL = 11;
	 public static final int KU_GOU_DEFORM_FACE_SHAPE_ROUND = 12;	 
	 public static final int KU_GOU_DEFORM_FACE_SHAPE_LONG_FACE = 13;
	 public static final int KU_GOU_DEFORM_FACE_SHAPE_GODDESS = 14;	 
	 
	 /**
	  * Slots the constructor fills through SetKuGouTexId, one per lookup-table asset.
	  */
	 public static final int KU_GOU_BEAUTY_LOOK_CUSTOM_ID = 1;
	 public static final int KU_GOU_BEAUTY_LOOK_GRAY_ID = 2;
	 public static final int KU_GOU_BEAUTY_LOOK_ORIGIN_ID = 3;
	 public static final int KU_GOU_BEAUTY_LOOK_SKIN_ID = 4;
	 public static final int KU_GOU_BEAUTY_LOOK_MEI_BAI_ID = 5;	 
	 
	public native int KuGouDrawOnTexture(int tex_id, int width, int height, int type);
	private native int InitBeauty();
	public native void DestroyBeauty();
	public native int SetKuGouBeautyTensity(int type, int id, float tensity);	
	public native int SetKuGouFilterLookTableId(int type, int f_type, int look_id);
	private native void SetKuGouTexId(int id, int tex_id);
	public native int SetKuGouFilterLookTablePngPath(String filePath);
	public native int SetKuGouSticker2dPath(String filePath, int type, boolean enable);
	public native int KuGouSticker2dFilter(int tex_id, int width, int height, float[][] landmark, float[][] affMat, float[][] face_affMat, int flip_line);

	public native int BeautyRender(int inputTex, int outputTex, int noneTex);
	public native int DeformRender(int inputTex, int outputTex, int noneTex, float[][] landmark, float[][] affMat, float[][] face_affMat, int screen);
	public native int FilterRender(int inputTex, int outputTex, int noneTex);
	
	private int mObject;
	static {
		// Runs once when the class is first initialized; if the library cannot be found,
		// System.loadLibrary throws UnsatisfiedLinkError.
		System.loadLibrary("kgbeauty");
	}
	
	public NativeVideoEffect(Context context) {
		// Native init runs before any lookup texture is registered.
		InitBeauty();        
        // Each asset under lut/ is loaded into a texture by AssetTextureLoader, and the returned
        // id is bound to the matching look slot.
        SetKuGouTexId(NativeVideoEffect.KU_GOU_BEAUTY_LOOK_CUSTOM_ID, AssetTextureLoader.loadTexture(context, "lut/lookUpCustom.png"));
        SetKuGouTexId(NativeVideoEffect.KU_GOU_BEAUTY_LOOK_GRAY_ID, AssetTextureLoader.loadTexture(context, "lut/lookUpGray.png"));
        SetKuGouTexId(NativeVideoEffect.KU_GOU_BEAUTY_LOOK_ORIGIN_ID, AssetTextureLoader.loadTexture(context, "lut/lookUpOrigin.png"));
        SetKuGouTexId(NativeVideoEffect.KU_GOU_BEAUTY_LOOK_SKIN_ID, AssetTextureLoader.loadTexture(context, "lut/lookUpSkin.png"));
        SetKuGouTexId(NativeVideoEffect.KU_GOU_BEAUTY_LOOK_MEI_BAI_ID, AssetTextureLoader.loadTexture(context, "lut/beauty.png")); 
	}

    /**
     * Render
     * @return texID
     */
    public int Render(int inputTex, int width, int height, float[][] landmark, float[][] affMat, float[][] face_affMat, int filp_line) {        
        // Pass order matters: beauty, then filter, then deform, then sticker, each consuming the
        // texture the previous pass produced.
        int _tex = BeautyRender(inputTex, width, height);
        _tex = FilterRender(_tex, width, height);
        // The same face landmark and affine matrices drive both the deform and sticker passes,
        // along with the flip flag.
        _tex = DeformRender(_tex, width, height, landmark, affMat, face_affMat, filp_line);
        _tex = KuGouSticker2dFilter(_tex, width, height, landmark, affMat, face_affMat, filp_line);
        return _tex;
    }
}
