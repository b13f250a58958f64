package com.ss.android.application.article.detail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import com.bumptech.glide.signature.StringSignature;
import com.ss.android.application.app.glide.business.GlideGlobalModule;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The article image provider (its manifest authority) serves an image of the disk cache by its content URI. */
@RunWith(RobolectricTestRunner.class)
public class ImageProviderTest {
    /**
     * Must match the provider authority declared in the manifest, or the resolver finds no
     * provider.
     */
    private static final String AUTHORITY = "content://com.ss.android.application.article.detail.ImageProvider1211/";

    /** The URI's data segment: URL-safe Base64 of the deflated image JSON. */
    private static String encode(String json) {
        // The default Deflater writes the zlib format. Only one deflate call is made, so the
        // compressed JSON must fit in 4096 bytes.
        Deflater deflater = new Deflater();
        deflater.setInput(json.getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        byte[] buf = new byte[4096];
        int len = deflater.deflate(buf);
        deflater.end();
        byte[] out = new byte[len];
        System.arraycopy(buf, 0, out, 0, len);
        // URL-safe letters and no line breaks keep the result inside one path segment.
        return Base64.encodeToString(out, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /** Reads the served file through its descriptor (closing the stream closes it). */
    private static byte[] read(ParcelFileDescriptor fd) throws IOException {
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            return in.readAllBytes();
        }
    }

    @Test
    public void cachedImageIsServedAndAMissWithoutNetworkIsNot() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        String cached = "https://img.example.org/river.png";
        // The entry is keyed by the image URL that the hit URI lists in urls. The writer returns
        // true so the cache keeps the file.
        GlideGlobalModule.getDiskCache(app).put(new StringSignature(cached), file -> {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(image);
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        ContentResolver resolver = app.getContentResolver();

        Uri hit = Uri.parse(AUTHORITY + "image/none/" + encode("{\"origin\":{\"uri\":\"river\",\"urls\":[\"" + cached + "\"]}}"));
        assertArrayEquals(image, read(resolver.openFileDescriptor(hit, "r")));

        Uri miss = Uri.parse(AUTHORITY + "image/none/" + encode("{\"origin\":{\"uri\":\"lake\",\"urls\":[\"https://img.example.org/lake.png\"]}}"));
        // A miss may come back either as null or as FileNotFoundException; both count as no file.
        ParcelFileDescriptor none = null;
        try {
            none = resolver.openFileDescriptor(miss, "r");
        } catch (FileNotFoundException e) {
            none = null;
        }
        assertNull(none);
    }
}
