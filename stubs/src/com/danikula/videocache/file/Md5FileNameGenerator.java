// Stands in for AndroidVideoCache's Md5FileNameGenerator (com.danikula:videocache, not served by
// Maven Central): the url's MD5 in hex, followed by the url path's extension when it has one of at
// most four characters.
package com.danikula.videocache.file;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5FileNameGenerator implements FileNameGenerator {
    private static final int MAX_EXTENSION_LENGTH = 4;

    @Override
    public String generate(String url) {
        String extension = extension(url);
        String name = md5(url == null ? "" : url);
        return extension.isEmpty() ? name : name + "." + extension;
    }

    private static String extension(String url) {
        if (url == null) {
            return "";
        }
        int dot = url.lastIndexOf('.');
        int slash = url.lastIndexOf('/');
        if (dot == -1 || dot < slash || dot + 2 + MAX_EXTENSION_LENGTH <= url.length()) {
            return "";
        }
        return url.substring(dot + 1);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
