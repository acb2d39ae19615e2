package com.cms.common.security;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/**
 * The length-taking overloads work on the first len bytes of the array only: of a buffer that
 * holds two gzip messages, the first len bytes decompress to the first message alone, and only
 * the first len bytes of a text are compressed.
 */
public class GZipUtilTest {

    @Test
    public void lengthOverloadsUseOnlyTheFirstLenBytes() throws Exception {
        byte[] first = GZipUtil.ungzip("hello".getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write(first);
        buffer.write(GZipUtil.ungzip("world".getBytes(StandardCharsets.UTF_8)));
        assertEquals("hello", new String(GZipUtil.gzip(buffer.toByteArray(), first.length), StandardCharsets.UTF_8));

        byte[] text = "hello world".getBytes(StandardCharsets.UTF_8);
        assertEquals("hello", new String(GZipUtil.gzip(GZipUtil.ungzip(text, 5)), StandardCharsets.UTF_8));
    }
}
