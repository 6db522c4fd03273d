/*
 * Checks that IcyHttpDataSource takes ICY metadata blocks out of a stream and hands their titles
 * to its listener. The stream comes from a one-shot HTTP server on a local socket, run in a second
 * thread. The server announces a metadata interval of 10 bytes and splits each block over three
 * writes with pauses, so the source has to join pieces from several reads.
 */
package com.caltazo.radio.exoplayer.icy;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class IcyHttpDataSourceTest {

    /** Every 10 audio bytes a metadata block follows; the two titled blocks arrive in three writes. */
    private static void serve(ServerSocket server) throws Exception {
        try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream()) {
            // Reads the request a byte at a time up to the blank line that ends its headers; the
            // request is not otherwise checked.
            String request = "";
            while (!request.endsWith("\r\n\r\n")) request += (char) socket.getInputStream().read();
            // Content-Length 101 is the body below: two rounds of 10 audio bytes plus a 33-byte
            // block (86), then 10 audio bytes, a zero byte and 4 audio bytes (15).
            out.write("HTTP/1.1 200 OK\r\nicy-metaint: 10\r\nContent-Length: 101\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            for (String title : new String[]{"One", "Two"}) {
                byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.US_ASCII);
                // The first byte is the length in 16-byte units, so 2 means 32 bytes of metadata
                // follow; the zero-filled array pads the text to that size.
                byte[] block = new byte[33];
                block[0] = 2;
                System.arraycopy(text, 0, block, 1, text.length);
                out.write("aaaaaaaaaa".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                // Writes of 1, 10 and 22 bytes cover the 33-byte block, with pauses between them.
                out.write(block, 0, 1);
                out.flush();
                Thread.sleep(50);
                out.write(block, 1, 10);
                out.flush();
                Thread.sleep(50);
                out.write(block, 11, 22);
                out.flush();
            }
            // After 10 more audio bytes, a zero length byte marks an empty metadata block, so cccc
            // is audio and no third title is expected.
            out.write("bbbbbbbbbb\0cccc".getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
    }

    @Test
    public void metadataSplitAcrossReadsIsTakenOutOfTheAudioAndParsed() throws Exception {
        List<String> titles = new ArrayList<>();
        StringBuilder audio = new StringBuilder();
        try (ServerSocket server = new ServerSocket(0)) {
            Thread thread = new Thread(() -> {
                try {
                    serve(server);
                } catch (Exception ignored) {
                }
            });
            thread.start();
            IcyHttpDataSource source = new IcyHttpDataSource(new OkHttpClient(), null, m -> titles.add(m.getStreamTitle()));
            source.open(new DataSpec(Uri.parse("http://127.0.0.1:" + server.getLocalPort() + "/stream")));
            byte[] buffer = new byte[64];
            int read;
            // Reads until the source reports end of input, which follows the server closing the
            // socket after its last write.
            while ((read = source.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                audio.append(new String(buffer, 0, read, StandardCharsets.US_ASCII));
            }
            source.close();
            thread.join();
        }
        assertEquals(List.of("One", "Two"), titles);
        // The expected audio is every byte except metadata: the length bytes, the 32-byte blocks
        // and the empty block are all removed.
        assertEquals("aaaaaaaaaa" + "aaaaaaaaaa" + "bbbbbbbbbb" + "cccc", audio.toString());
    }
}
