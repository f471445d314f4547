/*
 * Picks an MP4 or SVGA render from the files a folder holds, and turns such a folder into a config
 * model. The config text comes from the plain or md5-named file and is parsed as JSON to learn the
 * named animation file. It is then mapped by Gson onto the matching model class. An MP4 file is
 * always preferred over an SVGA one. The model, null included, is stored with
 * AnimationPreprocessor under the folder's absolute path.
 */
package com.zaltatro.dorvatia.allinone.base.animationrender.agent;

import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.bean.SVGAConfigModel;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.preprocessor.AnimationPreprocessor;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.render.AnimationRender;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.render.Mp4AnimationRender;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.render.SvgaAnimationRender;
import com.zaltatro.dorvatia.allinone.base.net.service.util.ServiceUtils;
import com.zaltatro.dorvatia.allinone.watch.gift.core.view.mp4.Mp4ConfigModel;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Makes the render for an animation (SVGA or MP4) and reads an unpacked animation folder into
 * its model. The folder holds config.txt (or its renamed form, the md5 of the name) and the
 * animation file it names ("svgaFile" or "mp4File", also possibly renamed), or else the first
 * .svga/.mp4 file found.
 */
public class AnimationRenderAgent {
    public static final int TYPE_SVGA = 1;
    public static final int TYPE_MP4 = 2;

    public AnimationRender createRenderPlayer(ViewGroup viewGroup, int type) {
        // Any type other than TYPE_MP4 gives an SVGA render.
        return type == TYPE_MP4 ? new Mp4AnimationRender(viewGroup) : new SvgaAnimationRender(viewGroup);
    }

    /** The render fitting the files in the folder. */
    public AnimationRender createRender(ViewGroup viewGroup, String resourceDir) {
        // A null path becomes the folder "null"; when that lists no .mp4 file, the SVGA render is
        // used.
        return createRenderPlayer(viewGroup, find(new File(String.valueOf(resourceDir)), null, ".mp4") != null ? TYPE_MP4 : TYPE_SVGA);
    }

    /**
     * An Mp4ConfigModel or an SVGAConfigModel for the folder, null when it holds no animation.
     * The model is also kept by the preprocessor under the folder's path.
     */
    public static Object parseResource(Context context, String dirPath) {
        File dir = new File(String.valueOf(dirPath));
        if (!dir.isDirectory()) {
            return null;
        }
        String configText = readConfig(dir);
        JSONObject json = null;
        try {
            // Without a config file an empty JSON object is used, so the animation file is found
            // by suffix alone and the model keeps its defaults. Text that is not valid JSON
            // returns null, and nothing is stored.
            json = configText == null ? new JSONObject() : new JSONObject(configText);
        } catch (Exception e) {
            return null;
        }
        Object model = null;
        // When both kinds exist the MP4 branch wins; svgaFile is read only when no MP4 file is
        // found.
        File mp4 = find(dir, json.optString("mp4File", null), ".mp4");
        if (mp4 != null) {
            Mp4ConfigModel m = configText == null ? new Mp4ConfigModel() : new Gson().fromJson(configText, Mp4ConfigModel.class);
            // The file found on disk overrides whatever path the config named.
            m.path = mp4.getAbsolutePath();
            m.filePath = m.path;
            model = m;
        } else {
            File svga = find(dir, json.optString("svgaFile", null), ".svga");
            if (svga != null) {
                SVGAConfigModel m = configText == null ? new SVGAConfigModel() : new Gson().fromJson(configText, SVGAConfigModel.class);
                m.dirPath = dir.getAbsolutePath();
                m.svgaFile = svga.getName();
                model = m;
            }
        }
        // Stored even when model is null.
        AnimationPreprocessor.getInstance().putConfig(dir.getAbsolutePath(), model);
        return model;
    }

    private static String readConfig(File dir) {
        // The plain name is tried first, then its md5 form. The first existing file decides, and a
        // failed read returns null without trying the other name.
        for (String name : new String[]{"config.txt", ServiceUtils.md5("config.txt")}) {
            File f = new File(dir, name);
            if (f.isFile()) {
                try (InputStream in = new FileInputStream(f)) {
                    byte[] data = new byte[(int) f.length()];
                    int off = 0;
                    int n;
                    // Loops because read may return fewer bytes than asked; if the file shrinks
                    // meanwhile, only the off bytes read are decoded.
                    while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                        off += n;
                    }
                    return new String(data, 0, off, "UTF-8");
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static File find(File dir, String named, String suffix) {
        if (named != null && !named.isEmpty()) {
            // The named file is tried as written, then under its md5 name, before falling back to
            // the folder scan.
            for (String name : new String[]{named, ServiceUtils.md5(named)}) {
                File f = new File(dir, name);
                if (f.isFile()) {
                    return f;
                }
            }
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // The suffix check ignores case, so A.MP4 matches. With several matches the first
                // in listFiles order is taken, and File does not guarantee that order.
                if (f.isFile() && f.getName().toLowerCase().endsWith(suffix)) {
                    return f;
                }
            }
        }
        return null;
    }
}
