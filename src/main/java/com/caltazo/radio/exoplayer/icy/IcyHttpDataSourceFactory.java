/*
 * Collects an OkHttp client and optional header and metadata listeners in a Builder, then fixes
 * them in an immutable factory. Each createDataSource call returns a fresh IcyHttpDataSource that
 * shares the client and listeners but has its own response and metadata countdown.
 */
package com.caltazo.radio.exoplayer.icy;

import com.google.android.exoplayer2.upstream.DataSource;

import okhttp3.OkHttpClient;

/**
 * Makes an IcyHttpDataSource per stream, with the listeners given to its Builder.
 */
public class IcyHttpDataSourceFactory implements DataSource.Factory {

    private final OkHttpClient client;
    private final IcyHttpDataSource.IcyHeadersListener headersListener;
    private final IcyHttpDataSource.IcyMetadataListener metadataListener;

    private IcyHttpDataSourceFactory(Builder builder) {
        client = builder.client;
        headersListener = builder.headersListener;
        metadataListener = builder.metadataListener;
    }

    @Override
    public DataSource createDataSource() {
        // A new source per call, because each one keeps its own stream position and countdown
        // state.
        return new IcyHttpDataSource(client, headersListener, metadataListener);
    }

    public static final class Builder {
        private final OkHttpClient client;
        private IcyHttpDataSource.IcyHeadersListener headersListener;
        private IcyHttpDataSource.IcyMetadataListener metadataListener;

        public Builder(OkHttpClient client) {
            this.client = client;
        }

        /**
         * Both listeners are optional; one left unset stays null, and the sources then skip that
         * callback.
         */
        public Builder setIcyHeadersListener(IcyHttpDataSource.IcyHeadersListener listener) {
            headersListener = listener;
            return this;
        }

        public Builder setIcyMetadataChangeListener(IcyHttpDataSource.IcyMetadataListener listener) {
            metadataListener = listener;
            return this;
        }

        public IcyHttpDataSourceFactory build() {
            return new IcyHttpDataSourceFactory(this);
        }
    }
}
