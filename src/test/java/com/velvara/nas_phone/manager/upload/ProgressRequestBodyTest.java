package com.velvara.nas_phone.manager.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;

/**
 * D21 (background photo backup) sends its photos through ProgressRequestBody.
 */
public class ProgressRequestBodyTest {

    @Test
    public void sendsTheBodyUnchangedAndCountsUpToDone() throws Exception {
        byte[] photo = new byte[100000];
        for (int i = 0; i < photo.length; i++) {
            photo[i] = (byte) (i * 31);
        }
        final List<long[]> reports = new ArrayList<>();
        ProgressRequestBody body = new ProgressRequestBody(
                RequestBody.create(MediaType.parse("Application/octet-stream"), photo),
                new ProgressListener() {
                    @Override
                    public void onProgress(long currentBytes, long contentLength, boolean done) {
                        reports.add(new long[]{currentBytes, contentLength, done ? 1 : 0});
                    }
                });
        assertEquals(photo.length, body.contentLength());
        assertEquals("application/octet-stream", body.contentType().toString().toLowerCase());

        Buffer sent = new Buffer();
        body.writeTo(sent);

        assertArrayEquals(photo, sent.readByteArray());
        assertTrue(reports.size() > 1);
        long previous = 0;
        for (int i = 0; i < reports.size() - 1; i++) {
            assertTrue(reports.get(i)[0] > previous);
            previous = reports.get(i)[0];
            assertFalse(reports.get(i)[2] == 1);
        }
        assertArrayEquals(new long[]{photo.length, photo.length, 1}, reports.get(reports.size() - 1));
    }
}
