/*
 * Reads a text file from the app's assets into one string, returning null on bad arguments or any
 * read failure.
 */
package org.brisarex.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.brisarex.util.io.IOUtils;

public class ResourceUtils {


    /** get string from assets */
    public static String readAssetFile(Context context, String file) {
        if (context == null || TextUtils.isEmpty(file)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        try {
            // The reader decodes with the platform default charset.
            inputReader = new InputStreamReader(context.getResources().getAssets().open(file));
            bufReader = new BufferedReader(inputReader);
            String line;
            while ((line = bufReader.readLine()) != null) {
                builder.append(line);
                // Each line gets "\n", so "a\r\nb" comes back as "a\nb\n", a trailing newline
                // included.
                builder.append("\n");
            }
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both readers are closed on every path, including after an IOException.
            IOUtils.closeQuietly(bufReader, inputReader);
        }
        return null;
    }

}
