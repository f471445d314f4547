package com.dorvatia.love.common.download;

import android.content.Context;

import com.dorvatia.love.modul.liveroom.gift.GifConfig;
import com.dorvatia.love.modul.liveroom.gift.service.AnimationDownloadManager;
import com.liulishuo.filedownloader.i;
import com.liulishuo.filedownloader.q;

public class DefaultDownloadEngine implements DownloadEngine {
    @Override
    public void init(Context context) {
        // A null context is ignored and nothing is set up.
        if (context == null) return;
        // q.a(context, new com.liulishuo.filedownloader.services.d.a_2());
        q.a(context, new com.liulishuo.filedownloader.services.d.a_2());
    }

    @Override
    public void enqueue(DownloadItem item, DownloadListener2 listener2) {
        // The item goes into the call chain. The callbacks below cast task.u() to DownloadItem, so
        // a value of any other type throws ClassCastException.
        q.a().a(item.url)
                .a(item.path)
                .a(item)
                .a(item.needwifi)
                .a(createListener(listener2))
                .a(item.bandwidth)
                .c();
    }

    @Override
    public String getTmpPath() {
        return GifConfig.INSTANCE.zipTmpPath;
    }

    private i createListener(DownloadListener2 listener2) {
        // Only five overrides forward to listener2, and the rest do nothing. Each forward checks
        // for null, so a null listener2 is allowed.
        return new i() {
            @Override
            protected void a(com.liulishuo.filedownloader.a_2 task) {
                if (listener2 != null) {
                    listener2.onComplete((DownloadItem) task.u());
                }
            }

            @Override
            protected void b(com.liulishuo.filedownloader.a_2 task) {
            }

            @Override
            protected boolean a() {
                // Reads AnimationDownloadManager's pause flag, shared by every download enqueued
                // through this engine.
                return AnimationDownloadManager.getInstance().downloadPaused;
            }

            @Override
            protected void a(com.liulishuo.filedownloader.a_2 task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                if (listener2 != null) {
                    listener2.onStart((DownloadItem) task.u());
                }
            }

            @Override
            protected void a(com.liulishuo.filedownloader.a_2 task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void b(com.liulishuo.filedownloader.a_2 task, int soFarBytes, int totalBytes) {
                if (listener2 != null) {
                    // The int byte counts widen to long for DownloadListener2.
                    listener2.onProgress((DownloadItem) task.u(), soFarBytes, totalBytes);
                }
            }


            @Override
            protected void c(com.liulishuo.filedownloader.a_2 task) {
            }

            @Override
            protected void c(com.liulishuo.filedownloader.a_2 task, int soFarBytes, int totalBytes) {
                if (listener2 != null) {
                    listener2.onStop((DownloadItem) task.u());
                }
            }

            @Override
            protected void a(com.liulishuo.filedownloader.a_2 task, Throwable e) {
                if (listener2 != null) {
                    // The Throwable is dropped. onError receives only the item.
                    listener2.onError((DownloadItem) task.u());
                }
            }

            @Override
            protected void a(com.liulishuo.filedownloader.a_2 task, Throwable e, int soFarBytes, int totalBytes) {
            }
        };
    }
}
