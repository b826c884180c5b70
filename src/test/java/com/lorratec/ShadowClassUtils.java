/*
 * Replaces ARouter's class listing under Robolectric with the class names found directly inside a
 * package, collected from every classpath folder that holds it. Only file: URLs are read, one
 * level deep, so jar entries and subpackages add nothing.
 */
package com.lorratec;

import android.content.Context;

import com.alibaba.android.arouter.utils.ClassUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

/**
 * The device's part of ARouter's start: on a device ARouter lists its generated route classes from the
 * APK's dex files; under Robolectric they are listed from the classpath.
 */
@Implements(ClassUtils.class)
public class ShadowClassUtils {

    @Implementation
    protected static Set<String> getFileNameByPackageName(Context context, String packageName) throws IOException {
        Set<String> names = new HashSet<>();
        String folder = packageName.replace('.', '/');
        Enumeration<URL> urls = ShadowClassUtils.class.getClassLoader().getResources(folder);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if ("file".equals(url.getProtocol())) {
                File[] files;
                try {
                    files = new File(url.toURI()).listFiles();
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
                // listFiles gives null when the URL is not a directory, and that is treated as no
                // files.
                for (File file : files == null ? new File[0] : files) {
                    if (file.getName().endsWith(".class")) {
                        // For example, package a.b holding Foo.class gives a.b.Foo; nested class
                        // files such as Foo$1 are listed too.
                        names.add(packageName + "." + file.getName().replace(".class", ""));
                    }
                }
            }
        }
        return names;
    }
}
