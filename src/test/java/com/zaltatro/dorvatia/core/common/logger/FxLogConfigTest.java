package com.zaltatro.dorvatia.core.common.logger;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zaltatro.dorvatia.allinone.base.log.service.SharedPreferencesUtil;
import com.zaltatro.dorvatia.core.common.logger.storage.LogStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * Logging: with file logging switched on for an account (the stored settings), FxLogger's
 * lines, debug ones included, go through the log thread into that account's log file.
 */
@RunWith(RobolectricTestRunner.class)
public class FxLogConfigTest {

    private static String read(File dir) throws Exception {
        StringBuilder sb = new StringBuilder();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                sb.append(new String(Files.readAllBytes(f.toPath()), Charset.forName("GBK")));
            }
        }
        return sb.toString();
    }

    @Test
    public void linesGoToTheAccountsLogFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.put(app, "LOG_KEY_KUGOU_ID", 4242L, true);
        SharedPreferencesUtil.put(app, "LOG_KEY_IS_LOGGING", true, true);
        FxLogConfig.INSTANCE.init(app);
        try {
            long until = System.currentTimeMillis() + 60_000;
            while (!FxLogConfig.INSTANCE.isLogging() && System.currentTimeMillis() < until) {
                Thread.sleep(10);
            }
            FxLogger.debug("GiftTest", "sent rocket to 77");
            FxLogger.error("GiftTest", "balance too low");

            File dir = LogStorage.getLogDir(4242L);
            String text = "";
            while (System.currentTimeMillis() < until && !(text = read(dir)).contains("balance too low")) {
                Thread.sleep(10);
            }
            assertTrue(text, text.contains("(4242)"));
            assertTrue(text, text.contains("D/GiftTest:sent rocket to 77"));
            assertTrue(text, text.contains("E/GiftTest:balance too low"));
            assertTrue(text, text.contains("D/GiftTest:sent rocket to 77\r\n"));
        } finally {
            FxLogConfig.INSTANCE.stopLog();
        }
    }
}
