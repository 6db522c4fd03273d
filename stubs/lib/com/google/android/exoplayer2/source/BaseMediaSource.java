/* Stand-in for ExoPlayer 2.10 (not served here): only the members this app calls. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

/** A source the stand-in player reads: the data source factory and the URI it was built with. */
public abstract class BaseMediaSource implements MediaSource {
    public final DataSource.Factory dataSourceFactory;
    public final Uri uri;
    public final LoadErrorHandlingPolicy loadErrorHandlingPolicy;

    protected BaseMediaSource(DataSource.Factory dataSourceFactory, Uri uri, LoadErrorHandlingPolicy policy) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
        this.loadErrorHandlingPolicy = policy != null ? policy : new DefaultLoadErrorHandlingPolicy();
    }
}
