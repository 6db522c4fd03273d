/*
 * Streams a station over HTTP and strips the in-band ICY metadata from the audio. open sends the
 * request with Icy-MetaData: 1, parses icy-metaint into IcyHeaders and reports them, then keeps
 * the body stream. read hands out audio bytes while counting down to the next metadata block. When
 * the count reaches zero, the next read first consumes the block, reports its fields, and restarts
 * the count. open must precede read, and close releases the response.
 */
package com.caltazo.radio.exoplayer.icy;

import android.net.Uri;

import com.caltazo.radio.utils.ParsingHeaderData;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads a station stream over OkHttp, asking the server for ICY metadata. The metadata blocks
 * that the server puts in the stream every icy-metaint bytes are taken out of the audio, and
 * fields (StreamTitle) are handed to the metadata listener.
 */
public class IcyHttpDataSource implements HttpDataSource {

    private final OkHttpClient client;
    private final IcyHeadersListener headersListener;
    private final IcyMetadataListener metadataListener;
    private DataSpec dataSpec;
    private Response response;
    private InputStream stream;
    /**
     * A value of 0 means the server sends no metadata, and every byte is audio.
     */
    private int metadataInterval;
    /**
     * Audio bytes left before the next metadata block; open sets it to the full interval.
     */
    private int bytesUntilMetadata;

    public IcyHttpDataSource(OkHttpClient client, IcyHeadersListener headersListener, IcyMetadataListener metadataListener) {
        this.client = client;
        this.headersListener = headersListener;
        this.metadataListener = metadataListener;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        this.dataSpec = dataSpec;
        Request request = new Request.Builder().url(dataSpec.uri.toString()).header("Icy-MetaData", "1").build();
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
        // The response is closed before throwing, so its body is released even though no stream is
        // handed out.
        if (!response.isSuccessful()) {
            int code = response.code();
            close();
            throw new InvalidResponseCodeException(code, dataSpec);
        }
        IcyHeaders icyHeaders = new IcyHeaders(response);
        metadataInterval = icyHeaders.metadataInterval;
        bytesUntilMetadata = metadataInterval;
        if (headersListener != null) {
            headersListener.onIcyHeaders(icyHeaders);
        }
        stream = response.body().byteStream();
        // OkHttp reports -1 for an unknown length, which ExoPlayer reads as C.LENGTH_UNSET, as for
        // live streams.
        return response.body().contentLength();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        try {
            // With icy-metaint 16000, reads together return 16000 audio bytes, then the next call
            // consumes one block before reading more audio.
            if (metadataInterval > 0 && bytesUntilMetadata == 0) {
                readMetadata();
                bytesUntilMetadata = metadataInterval;
            }
            // The read is capped so a block never lands in the caller's buffer: with 100 bytes
            // left and readLength 4096, at most 100 bytes are read.
            int toRead = metadataInterval > 0 ? Math.min(readLength, bytesUntilMetadata) : readLength;
            int read = stream.read(buffer, offset, toRead);
            // A stream at its end returns -1, which is passed on as C.RESULT_END_OF_INPUT.
            if (read == -1) {
                return C.RESULT_END_OF_INPUT;
            }
            if (metadataInterval > 0) {
                bytesUntilMetadata -= read;
            }
            return read;
        } catch (IOException e) {
            throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_READ);
        }
    }

    /**
     * A block is one length byte (in units of 16 bytes) and the text, padded with zeros. An empty
     * block means the metadata did not change.
     */
    private void readMetadata() throws IOException {
        // A length byte of 3 means a 48-byte block; 0 means an empty block and no further read.
        int length = stream.read();
        if (length == -1) {
            throw new EOFException();
        }
        byte[] block = new byte[length * 16];
        int done = 0;
        // InputStream.read may return fewer bytes than asked, so it loops until the whole block is
        // in.
        while (done < block.length) {
            int read = stream.read(block, done, block.length - done);
            if (read == -1) {
                throw new EOFException();
            }
            done += read;
        }
        if (block.length > 0 && metadataListener != null) {
            metadataListener.onIcyMetaData(new IcyMetadata(new String(block, StandardCharsets.UTF_8)));
        }
    }

    @Override
    public Uri getUri() {
        return dataSpec == null ? null : dataSpec.uri;
    }

    @Override
    public void close() {
        if (response != null) {
            response.close();
            response = null;
            stream = null;
        }
    }

    public interface IcyHeadersListener {
        void onIcyHeaders(IcyHeaders icyHeaders);
    }

    public interface IcyMetadataListener {
        void onIcyMetaData(IcyMetadata icyMetadata);
    }

    /**
     * The icy-* response headers: icy-metaint, the audio bytes between two metadata blocks.
     */
    public static final class IcyHeaders {
        public final int metadataInterval;

        IcyHeaders(Response response) {
            int interval = 0;
            try {
                // A missing header defaults to "0", and a non-numeric one also leaves 0, which
                // turns metadata stripping off.
                interval = Integer.parseInt(response.header("icy-metaint", "0").trim());
            } catch (NumberFormatException ignored) {
            }
            metadataInterval = interval;
        }
    }

    /**
     * The fields of one metadata block.
     */
    public static final class IcyMetadata {
        private final Map<String, String> fields;

        IcyMetadata(String text) {
            fields = ParsingHeaderData.parsingMetadata(text);
        }

        public String getStreamTitle() {
            return fields.get("StreamTitle");
        }
    }
}
