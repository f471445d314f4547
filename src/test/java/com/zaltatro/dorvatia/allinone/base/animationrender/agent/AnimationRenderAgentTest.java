/*
 * Runs AnimationRenderAgent on animation folders written into a temporary folder. Each folder
 * holds a config.txt naming its animation file, plus that file built in memory. parseResource
 * reads a folder into its model, createRender picks a render for the folder, and play hands the
 * model to that render with a repeat count while recording the listener's steps. Each play idles
 * the main looper for 3 s, long enough for the short animations built here to run out.
 */
package com.zaltatro.dorvatia.allinone.base.animationrender.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.FrameLayout;

import com.dorvatia.love.MainThread;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.fasvga.bean.SVGAConfigModel;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.render.AnimationRender;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.render.AnimationRenderConfig;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.render.AnimationRenderException;
import com.zaltatro.dorvatia.allinone.base.animationrender.service.render.AnimationRenderListener;
import com.zaltatro.dorvatia.allinone.watch.gift.core.view.model.Mp4ConfigModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;

/**
 * The gift render: an unpacked SVGA or MP4 animation is read into its model and played through
 * its render to the end, its listener told each step; a file that is no movie ends in a resource
 * error (1, so the gift is fetched again), and a folder without an animation in an error.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimationRenderAgentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Records each callback as a string; errors carry their code, so code 1 becomes "error1".
     */
    private static class Steps implements AnimationRenderListener {
        final List<String> seen = new ArrayList<>();

        @Override
        public void onStart() {
            seen.add("start");
        }

        @Override
        public void onFinishing() {
            seen.add("finishing");
        }

        @Override
        public void onFinish() {
            seen.add("finish");
        }

        @Override
        public void onError(AnimationRenderException e) {
            seen.add("error" + e.getErrorCode());
        }

        @Override
        public void onRepeat() {
            seen.add("repeat");
        }
    }

    private static void write(File f, byte[] data) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }

    /** SVGA 2: zlib of MovieEntity{params(2){fps(3)=20, frames(4)=10}}, 500 ms a loop. */
    public static byte[] svga() {
        // Protobuf bytes: 0x12 is field 2, length-delimited (2<<3|2), 4 bytes long. 0x18 is field
        // 3 as a varint (3<<3) and 0x20 is field 4 (4<<3), so fps is 20 and frames 10, and 10 / 20
        // = 0.5 s per loop.
        byte[] movie = {0x12, 0x04, 0x18, 20, 0x20, 10};
        Deflater d = new Deflater();
        d.setInput(movie);
        d.finish();
        // Six input bytes compress to well under 64, so one deflate call after finish drains the
        // whole zlib stream.
        byte[] buf = new byte[64];
        int n = d.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** ftyp, then moov holding mvhd (version 0, timescale 1000, duration 800). */
    public static byte[] mp4() {
        // 52 bytes in all. ftyp is 16 (size, type, brand, minor version) and moov's header is 8.
        // mvhd is 28: its own 8-byte header, then version/flags, creation time, modification time,
        // timescale and duration.
        ByteBuffer b = ByteBuffer.allocate(16 + 8 + 8 + 20);
        b.putInt(16).put("ftyp".getBytes()).put("isom".getBytes()).putInt(0);
        b.putInt(8 + 28).put("moov".getBytes());
        // Duration 800 at timescale 1000 makes a 0.8 s movie.
        b.putInt(28).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(800);
        // Every allocated byte is written (position 52), so the copy is the full array.
        return java.util.Arrays.copyOf(b.array(), b.position());
    }

    private static List<String> play(AnimationRender render, Object model, int repeat) {
        Steps steps = new Steps();
        AnimationRenderConfig config = new AnimationRenderConfig();
        config.model = model;
        render.play(config, repeat, steps);
        // Three seconds covers two 0.5 s SVGA loops (1 s) as well as one 0.8 s MP4.
        MainThread.idleFor(Duration.ofSeconds(3));
        return steps.seen;
    }

    @Test
    public void downloadedAnimationsPlayToTheirEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FrameLayout container = new FrameLayout(app);
        AnimationRenderAgent agent = new AnimationRenderAgent();

        File svgaDir = tmp.newFolder("gift1");
        write(new File(svgaDir, "config.txt"), "{\"key\":\"rocket\",\"version\":2,\"svgaFile\":\"rocket.svga\"}".getBytes("UTF-8"));
        write(new File(svgaDir, "rocket.svga"), svga());
        Object svgaModel = AnimationRenderAgent.parseResource(app, svgaDir.getPath());
        assertTrue(svgaModel instanceof SVGAConfigModel);
        assertEquals(2, ((SVGAConfigModel) svgaModel).version);
        AnimationRender svgaRender = agent.createRender(container, svgaDir.getPath());
        // With repeat 2, the listener hears one "repeat" between start and finishing.
        assertEquals(java.util.Arrays.asList("start", "repeat", "finishing", "finish"), play(svgaRender, svgaModel, 2));

        File mp4Dir = tmp.newFolder("gift2");
        write(new File(mp4Dir, "config.txt"), "{\"mp4File\":\"car.mp4\",\"width\":540}".getBytes("UTF-8"));
        write(new File(mp4Dir, "car.mp4"), mp4());
        Object mp4Model = AnimationRenderAgent.parseResource(app, mp4Dir.getPath());
        assertTrue(mp4Model instanceof Mp4ConfigModel);
        AnimationRender mp4Render = agent.createRender(container, mp4Dir.getPath());
        // A single play of the MP4 gives no repeat step.
        assertEquals(java.util.Arrays.asList("start", "finishing", "finish"), play(mp4Render, mp4Model, 1));

        File broken = tmp.newFolder("gift4");
        write(new File(broken, "config.txt"), "{\"svgaFile\":\"data.svga\"}".getBytes("UTF-8"));
        // Plain text under an .svga name is not zlib data, so its render ends in error 1.
        write(new File(broken, "data.svga"), "svga 7".getBytes("UTF-8"));
        Object brokenModel = AnimationRenderAgent.parseResource(app, broken.getPath());
        assertEquals(java.util.Arrays.asList("error1"), play(agent.createRender(container, broken.getPath()), brokenModel, 1));

        File empty = tmp.newFolder("gift3");
        write(new File(empty, "config.txt"), "{\"key\":\"none\"}".getBytes("UTF-8"));
        // This config names neither an svgaFile nor an mp4File, so there is no model, and playing
        // null on a render player gives error -1.
        assertNull(AnimationRenderAgent.parseResource(app, empty.getPath()));
        assertEquals(java.util.Arrays.asList("error-1"), play(agent.createRenderPlayer(container, 1), null, 1));
    }
}
