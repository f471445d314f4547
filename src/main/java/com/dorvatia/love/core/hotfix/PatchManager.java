/*
 * Fetches patch info from the server, downloads the encrypted patch archive and unzips it into a
 * folder for each app version, and returns the info only when a patch.apk results. fetchPatch
 * rejects info that has no download URL, a non-positive id, an id not greater than the local id,
 * or a different app version. Any previous patch.apk is deleted before unzipping, so finding one
 * afterwards shows that this extraction produced it. The downloaded zip is removed on success and
 * on failure.
 */
package com.dorvatia.love.core.hotfix;

import android.text.TextUtils;

import com.dorvatia.love.core.hotfix.entity.HotFixInfo;
import com.dorvatia.love.core.hotfix.http.HotFixInfoRequester;
import com.zaltatro.dorvatia.allinone.base.util.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 管理Hotfix下载 解压缩 等操作
 */

public class PatchManager {

    /**
     * volatile is needed for the double-checked locking in getInstance to publish a fully
     * constructed instance.
     */
    private static volatile PatchManager instance;

    public static PatchManager getInstance() {
        if (instance == null) {
            synchronized (PatchManager.class) {
                if (instance == null) {
                    instance = new PatchManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取最新补丁，返回补丁信息
     *
     * @param patchId     本地最新补丁id
     * @param platform    平台编号
     * @param appVersion  app版本号
     * @param sdkVersion  安卓版本，eg:"6.0"
     * @param model       安卓手机型号,eg："Nexus5"
     * @param cacheDir    缓存目录
     * @return 补丁信息，失败时返回null
     */
    public HotFixInfo fetchPatch(int patchId, int platform, int appVersion, String sdkVersion, String
            model, String cacheDir) {
        HotFixInfoRequester requester = new HotFixInfoRequester();
        HotFixInfo hotFixInfo = requester.fetchPatchInfo(patchId, platform, appVersion, sdkVersion, model);
        if (hotFixInfo == null || TextUtils.isEmpty(hotFixInfo.getDownLoadUrl())) {
            return null;
        }
        // Example: with local id 5, a server id of 5 returns null, while a server id of 6 for the
        // same app version goes on to download.
        if (hotFixInfo.getPatchId() <= 0 || hotFixInfo.getPatchId() <= patchId || appVersion != hotFixInfo
                .getAppversion()) {
            return null;
        }
        // Example: cacheDir "/cache" and version 120 give "/cache/120", so each app version keeps
        // separate files.
        String saveFixPath = cacheDir + File.separator + appVersion;
        File root = new File(saveFixPath);
        if (!root.exists()) {
            // mkdir creates only the last folder, so cacheDir itself must already exist.
            root.mkdir();
        }
        File saveFixFile = new File(saveFixPath, "encrypted_patch.zip"); //下载保存的加密补丁包
        boolean downloadResult = downloadFile(hotFixInfo.getDownLoadUrl(), saveFixFile);

        if (downloadResult) { //移除上次的补丁包再解压新补丁包
            try {
                File patchFile = new File(saveFixPath + File.separator + "patch.apk");
                if (patchFile.exists()) {
                    patchFile.delete();
                }
                HotFixUnzip.unzip(saveFixPath, saveFixFile.getAbsolutePath()); //解压加密补丁包
                // Success is judged only by patch.apk existing after the unzip.
                if (patchFile.exists()) {
                    if (saveFixFile.exists()) {
                        saveFixFile.delete(); //删除下载的加密补丁包
                    }
                    return hotFixInfo;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when the download fails, patch.apk is missing, or unzipping throws; a partial
        // download is removed here.
        if (saveFixFile.exists()) {
            saveFixFile.delete();
        }
        return null;
    }


    /**
     * @param urlPath    补丁包下载链接
     * @param patchFile  需要保存的加密apk文件
     * @return 是否下载成功
     */
    private boolean downloadFile(String urlPath, File patchFile) {

        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();
            // The read timeout is 30 seconds and the connect timeout is 10 seconds.
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect(); // 建立连接
            // Only status 200 writes the file; any other code falls through to return false.
            if (conn.getResponseCode() == 200) { // 连接成功
                is = conn.getInputStream();
                fos = new FileOutputStream(patchFile);
                // 一边读取一边写入
                int len;
                byte[] buf = new byte[8 * 1024];
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                while (-1 != (len = is.read(buf))) {
                    fos.write(buf, 0, len);
                }
                // 下载成功
                return true;
            }

        } catch (Exception e) {
            // Any failure, including a malformed URL, I/O error or timeout, reports false; the
            // caller deletes partial data.
            return false;
        } finally {
            // The finally block runs even after return true, so the streams are closed before the
            // caller unzips the file.
            StreamUtils.closeQuietly(fos);
            StreamUtils.closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }

        }

        return false;
    }
}
