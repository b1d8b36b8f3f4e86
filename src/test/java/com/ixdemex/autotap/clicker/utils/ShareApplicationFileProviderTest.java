/*
 * Writes a short UTF-8 file into the app's private files directory. It asks FileProvider for a URI
 * under the app's authority, then reads the file back through the content resolver. The test
 * checks that the URI uses the content scheme and that the bytes match.
 */
package com.ixdemex.autotap.clicker.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareApplicationFileProviderTest {

    @Test
    public void manifestProviderServesAppFileAsContentUri() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "shared.txt");
        byte[] bytes = "clicks".getBytes("UTF-8");
        Files.write(file.toPath(), bytes);

        // FileProvider throws IllegalArgumentException here if no provider has this authority or
        // its configured paths don't cover the files directory.
        Uri uri = FileProvider.getUriForFile(context, "com.ixdemex.autotap.clicker.provider", file);

        assertEquals("content", uri.getScheme());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // Comparing the bytes proves the URI resolves to this same file, not just that it is
            // well formed.
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }
}
