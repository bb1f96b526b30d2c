/*
 * Robolectric tests for the org.android.module helpers: CryptUtil round trip and MD5, DataPacker's
 * packed-file index, and HttpConnectionWarpper's request flow against GameServerStub.
 */
package org.android.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.GameServerStub;

@RunWith(RobolectricTestRunner.class)
public class ModuleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void cryptRoundTripAndMd5() {
        String key = "0123456789abcdef";
        byte[] src = "悪魔の課金".getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = CryptUtil.encrypt(src, key);
        // The 15 UTF-8 bytes encrypt to 16, consistent with padding to one 16-byte block.
        assertEquals(16, encrypted.length);
        assertArrayEquals(src, CryptUtil.decrypt(encrypted, key));
        // MD5 of "abc" must come out as this lowercase hex value.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptUtil.toMD5("abc"));
    }

    private static DataPacker.FileInfo info(String name, long size) {
        DataPacker.FileInfo info = new DataPacker.FileInfo();
        info.fileName = name;
        info.fileSize = size;
        return info;
    }

    @Test
    public void packedFilesAreFound() throws Exception {
        String path = new File(folder.getRoot(), "pack.dat").getPath();
        byte[] first = "first-file".getBytes();
        byte[] second = "second".getBytes();
        ArrayList<DataPacker.FileInfo> files = new ArrayList<DataPacker.FileInfo>();
        files.add(info("a.png", first.length));
        files.add(info("b.ogg", second.length));
        DataPacker packer = new DataPacker("sign");
        // The header lists the files, and their bytes must then be written in that same order for
        // the stored offsets to match.
        packer.makeWithWriteHeader(path, 1, files);
        packer.write(first, 0, first.length);
        packer.write(second, 0, second.length);
        packer.close();

        DataPacker.FileInfo found = new DataPacker("sign").getFileInfo(path, "b.ogg");
        assertEquals("b.ogg", found.fileName);
        assertEquals(second.length, found.fileSize);
        byte[] read = new byte[second.length];
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            // The offset from getFileInfo points straight at the second file's bytes in the pack.
            file.seek(found.offset);
            file.readFully(read);
        }
        assertArrayEquals(second, read);
        assertNull(new DataPacker("sign").getFileInfo(path, "c.txt"));
        // A different signature string finds nothing, even for a name that is in the pack.
        assertNull(new DataPacker("other").getFileInfo(path, "a.png"));
    }

    @Test
    public void httpWrapperHandsResponseToListener() throws Exception {
        GameServerStub server = new GameServerStub();
        int[] status = new int[2];
        String[] body = new String[1];
        try {
            HttpConnectionWarpper http = new HttpConnectionWarpper(5000);
            http.init("POST", "https://api.game-server.example/upload");
            http.addProperty("Content-Type", "multipart/form-data; boundary=" + HttpConnectionWarpper.makeBoundary());
            try (OutputStream out = http.getOutputStream()) {
                out.write("hello".getBytes());
            }
            // The listener gets the response stream, status code and content length in a single
            // call.
            http.request((in, responseCode, contentLength) -> {
                status[0] = responseCode;
                status[1] = contentLength;
                try {
                    body[0] = new String(in.readAllBytes());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        } finally {
            server.stop();
        }

        assertEquals(200, status[0]);
        // 14 is the byte length of the stub's body {"result":"1"}.
        assertEquals(14, status[1]);
        assertEquals("{\"result\":\"1\"}", body[0]);
        assertEquals("hello", server.bodies().get(0));
        // Each boundary is "MIME_boundary_" followed by 32 lowercase hex digits.
        assertTrue(HttpConnectionWarpper.makeBoundary().matches("MIME_boundary_[0-9a-f]{32}"));
    }
}
