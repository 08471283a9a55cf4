package com.evdadex.share.media;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** The executor the media lists decode their thumbnails and icons on, off the UI thread. */
public final class MediaAsync {
    public static final Executor EXECUTOR = Executors.newFixedThreadPool(3);

    private MediaAsync() {
    }
}
