/*
 * Reads the current track title from an ICY audio stream. getTrackDetails opens the stream through
 * executeToFetchData, which requests metadata, skips the audio bytes announced by the icy-metaint
 * header and collects the first metadata block. That block's text goes to parsingMetadata, which
 * splits it into key/value pairs.
 */
package com.caltazo.radio.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParsingHeaderData {

    private static ParsingHeaderData instance = null;

    protected ParsingHeaderData(){

        // Exists only to defeat instantiation.
    }

    /**
     * Creates the single instance lazily, without locking.
     */
    public static ParsingHeaderData getInstance() {
        if (instance == null) {
            instance = new ParsingHeaderData();
        }
        return instance;
    }


    private Map<String, String> executeToFetchData(URL url) throws IOException {

        Map<String, String> parsedData = null;

        InputStream istream = null;

        try {

            URLConnection connection = url.openConnection();

            connection.setConnectTimeout(2000); // 2 sec
            connection.setReadTimeout(5000); // 5 sec

            // Asks the server to interleave metadata blocks into the audio and to announce the
            // interval in icy-metaint.
            connection.setRequestProperty("Icy-MetaData", "1");
            connection.connect();

            // read icy-metaint header
            Map<String, List<String>> headers = connection.getHeaderFields();

            // instance inputStream
            istream = connection.getInputStream();


            if (headers.containsKey("icy-metaint")) {
                // headers.get return a list, get first element
                List<String> list = headers.get("icy-metaint");

                if (list == null) return null;
                if (!(list.size() > 0)) return null;
                // Headers are set
                int metaDataOffset = Integer.parseInt(headers.get("icy-metaint").get(0));

                // A zero interval returns null, the same as a missing header.
                if (metaDataOffset == 0) {
                    return null;
                }

                // Reads up to the first metadata block and collects its non-zero bytes
                ByteArrayOutputStream metadataStream = new ByteArrayOutputStream();
                // Stays at 4080 until the length byte is read, so the break test below cannot fire
                // while the loop is still inside the audio bytes.
                int metadataLength = 4080; // 4080 is the max length
                boolean inData = false;
                int b;
                int bytesBeforeMetadata = 0;

                // Byte number offset+1 is the length byte, counted in 16-byte units, and the bytes
                // after it are the metadata, with zero padding dropped. For example, with offset
                // 16000 and length byte 2, metadataLength is 32, bytes 16002 to 16033 are kept,
                // and the loop breaks after byte 16033. A length byte of 0 ends the loop right
                // after it with an empty block.
                while ((b = istream.read()) != -1) {
                    bytesBeforeMetadata++;

                    if (bytesBeforeMetadata == metaDataOffset + 1)
                        metadataLength = b * 16;

                    inData = bytesBeforeMetadata > metaDataOffset + 1
                            && bytesBeforeMetadata <= metaDataOffset + 1
                            + metadataLength;

                    if (inData && b != 0) {
                        metadataStream.write(b);
                    }

                    if (bytesBeforeMetadata > metaDataOffset
                            + metadataLength) {
                        break;
                    }
                }

                // The bytes are decoded with the platform default charset.
                parsedData = parsingMetadata(metadataStream.toString());
                istream.close();

            } else {
                return null;

            }

        } catch (Exception e) {
            // Any failure, including a non-numeric header, is logged and leaves parsedData null.
            Log.e("Error", String.valueOf(e.getMessage()));
        } finally {
            if (istream != null) {
                istream.close();
            }
        }

        return parsedData;
    }

    public static Map<String, String> parsingMetadata(String metadata) {
        Map<String, String> parsedData = new HashMap<>();

        String[] raw_data = metadata.split(";");
        // Each segment must be letters, then =, then a value in single quotes that contains no
        // quote. For example, StreamTitle='A - B';StreamUrl=''; maps StreamTitle to A - B and
        // StreamUrl to an empty string. A title containing ' or ; does not match and is left out.
        Pattern r = Pattern.compile("^([a-zA-Z]+)=\\'([^\\']*)\\'$");
        for (int i = 0; i < raw_data.length; i++) {
            Matcher m = r.matcher(raw_data[i]);
            if (m.find())
                parsedData.put(m.group(1), m.group(2));
        }
        return parsedData;
    }

    /**
     * get current played track title from streaming url
     *
     * @param streamUrl
     */
    public String getTrackDetails(URL streamUrl) {
        Map<String, String> parsedData;
        String trackName = "";
        try {
            parsedData = executeToFetchData(streamUrl);
            // A null fetch result (no metadata interval, or an error) becomes -1, and metadata
            // without StreamTitle gives an empty string; an exception thrown while closing leaves
            // the empty default.
            if(parsedData != null ) {
                if(parsedData != null && parsedData.containsKey("StreamTitle")) {
                    trackName = parsedData.get("StreamTitle");

                } else {
                    trackName = "";
                }
            } else {
                trackName = "-1";
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return trackName;
    }
}
