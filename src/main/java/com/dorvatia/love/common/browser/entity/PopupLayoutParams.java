/*
 * Builds popup size, position and dim settings in pixels, either as a fixed default or from JSON
 * whose width, height and offsets are percentages of the screen. Fields missing from the JSON can
 * be taken from a defaults object. Cancelable popups first have their JSON rewritten into a
 * full-height panel anchored on the right. If parsing throws, the screen-based default is
 * returned.
 */
package com.dorvatia.love.common.browser.entity;

import android.app.Application;
import android.content.Context;
import android.view.Gravity;

import com.dorvatia.love.common.utils.SystemUtils;
import com.zaltatro.common.AppHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹窗的布局参数
 */
public class PopupLayoutParams {
  public int display;
  public int width;
  public int height;
  public int mode;
  public int gravity;
  public int offsetX;
  public int offsetY;
  public int radius;
  public float overlay;
  public boolean cancelable;

  public PopupLayoutParams(int display, int width, int height, int gravity, int offsetX,
      int offsetY, float overlay, boolean cancelable) {
    this.display = display;
    this.width = width;
    this.height = height;
    this.gravity = gravity;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.overlay = overlay;
    this.cancelable = cancelable;
  }

  // 生成默认值
  public static PopupLayoutParams createDefault(Context context, boolean cancelable) {
    int w = SystemUtils.getScreenWidth(context);
    // For a real screen height of 2340 pixels the default height is 1170.
    int h = (int) (SystemUtils.getRealScreenHeight(context) * 0.5);
    return new PopupLayoutParams(0, w, h, Gravity.BOTTOM, 0, 0, 0.3f, cancelable);
  }

  // 构建一个，除display、mode、radius外的其他值均是百分比
  public static PopupLayoutParams fromJson(JSONObject json, boolean cancelable) {
    return fromJsonWithDefaults(json, cancelable, null);
  }

  // 构建一个，除display、mode、radius外的其他值均是百分比
  public static PopupLayoutParams fromJsonWithDefaults(JSONObject json, boolean cancelable, PopupLayoutParams defaults) {
    // 先创建一个默认的popup
    Application app = AppHelper.getApplication();
    // This default is returned as is when json is null or when parsing throws.
    PopupLayoutParams params = createDefault(app, cancelable);
    if(json == null){
      return params;
    }

    // 获取屏幕信息
    int w = SystemUtils.getScreenWidth(app);
    int h = SystemUtils.getRealScreenHeight(app);

    // The rewrite always sets width, height and gravity, so for cancelable popups those three
    // never come from defaults.
    if(cancelable) {
      json = adjustForRightGravity(json, w, h);
    }

    try {
      int display = json.optInt("display", 0);
      int width;
      int height;
      int offsetX;
      int offsetY;
      float overlay;
      int gravity;
      // 长宽高做截断
      if(!json.has("width") && defaults != null) {
        width = defaults.width;
      } else {
        // Example: width 80 on a 1080-pixel screen gives 864 pixels; anything over 100 percent is
        // clamped to the full width.
        width = (int) ((float) json.optInt("width", 100) / 100 * w);
        if (width > w) {
          width = w;
        }
      }
      if(!json.has("height") && defaults != null) {
        height = defaults.height;
      } else {
        height = (int) ((float) json.optInt("height", 50) / 100 * h);
        if (height > h) {
          height = h;
        }
      }
      // x,y默认是0
      if(!json.has("offsetX") && defaults != null) {
        offsetX = defaults.offsetX;
      } else {
        // Offsets are not clamped, and each is a percentage of its own axis: X of the width, Y of
        // the height.
        offsetX = (int) ((float) json.optInt("offsetX", 0) / 100 * w);
      }
      if(!json.has("offsetY") && defaults != null) {
        offsetY = defaults.offsetY;
      } else {
        offsetY = (int) ((float) json.optInt("offsetY", 0) / 100 * h);
      }
      // 并且只能在0~1之间
      if(!json.has("overlay") && defaults != null) {
        overlay = defaults.overlay;
      } else {
        overlay = (float) json.optDouble("overlay", 0.3d);
        if (overlay < 0) {
          overlay = 0;
        } else if (overlay > 1) {
          overlay = 1;
        }
      }
      // 默认底部显示
      if(!json.has("gravity") && defaults != null) {
        gravity = defaults.gravity;
      } else {
        String gravityStr = json.optString("gravity", "bottom");
        // The default label falls through to bottom, so any unknown gravity string gives
        // Gravity.BOTTOM.
        switch (gravityStr){
          default:
          case "bottom":
            gravity = Gravity.BOTTOM;
            break;
          case "center":
            gravity = Gravity.CENTER;
            break;
          case "top":
            gravity = Gravity.TOP;
            break;
          case "right":
            gravity = Gravity.RIGHT;
            break;
        }
      }

      params = new PopupLayoutParams(display, width, height, gravity,
          offsetX, offsetY, overlay, cancelable);
      // mode and radius are copied as raw integers, with no scaling and no defaults fallback.
      params.mode = json.optInt("mode", 0);
      params.radius = json.optInt("radius", 0);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return params;
  }

  private static JSONObject adjustForRightGravity(JSONObject json, int width, int height) {
    if(json != null) {
      JSONObject t = null;
      try {
        t = new JSONObject(json.toString());
        // The width percent is scaled by height over width, so the final width is that percent of
        // the screen height. For 1080 by 2340, width 40 becomes about 86.7, read back as 86, then
        // 86 percent of 1080 is 928 pixels.
        float padding = ((float)height / width) * (json.has("width") ? json.optInt("width") : 100);
        t.put("width", padding);
        t.put("height", 100);
        t.put("gravity", "right");
      } catch (JSONException e) {
        e.printStackTrace();
      }

      if(t != null) {
        return t;
      }
    }

    // This is reached only if copying the JSON fails, leaving an empty object so every field falls
    // back to its own default.
    return new JSONObject();
  }
}
