/*
 * Answers network questions from the active network's capabilities and fingerprints files with
 * MD5. The three network checks share capabilities, which yields null, and so false, when there is
 * no context, no ConnectivityManager or no active network. fileMd5 hashes every byte, while
 * sampleMd5 hashes the length plus fixed-size samples; both format the digest through hex and
 * return "" on a read or digest failure.
 */
package com.obvalia.network.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class NetworkUtil {
    /** Bytes read from each of the sample points of [sampleMd5]. */
    static final int SAMPLE_SIZE = 4096;
    /**
     * The offset formula divides by SAMPLE_POINTS - 1, so the first sample starts at 0 and the
     * last ends at the file's last byte.
     */
    static final int SAMPLE_POINTS = 8;

    private NetworkUtil() {
    }

    private static NetworkCapabilities capabilities(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        Network network = cm.getActiveNetwork();
        return network == null ? null : cm.getNetworkCapabilities(network);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkCapabilities caps = capabilities(context);
        // Counts a network that declares internet capability; whether it has been validated is not
        // checked.
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isNetworkConnected(Context context) {
        // Gives the same answer as isNetworkAvailable.
        return isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        NetworkCapabilities caps = capabilities(context);
        // Looks only at the transports of the active network.
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    private static String hex(byte[] digest) {
        // Signum 1 reads the digest as unsigned, and %032x pads with leading zeros to 32 hex
        // digits, so a digest whose first byte is 0x0a still starts "0a" instead of yielding a
        // shorter string.
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** MD5 (hex) of the whole file, "" when it cannot be read. */
    public static String fileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, ending the loop; a missing file throws and yields
            // "".
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return hex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * MD5 (hex) of samples of the file: the length, then SAMPLE_SIZE bytes at SAMPLE_POINTS evenly
     * spread offsets. A quick fingerprint for large files; "" when it cannot be read.
     */
    public static String sampleMd5(String path) {
        File file = new File(path);
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            long length = raf.length();
            // Hashing the length as decimal text first makes files of different sizes differ even
            // when their sampled bytes match.
            digest.update(Long.toString(length).getBytes());
            byte[] buffer = new byte[SAMPLE_SIZE];
            for (int i = 0; i < SAMPLE_POINTS; i++) {
                // Multiplying before dividing keeps offsets exact. Example: length 36864 gives
                // (36864-4096)*i/7, so i=1 reads from 4681 and i=7 from 32768, ending at the last
                // byte.
                long offset = length <= SAMPLE_SIZE ? 0 : (length - SAMPLE_SIZE) * i / (SAMPLE_POINTS - 1);
                raf.seek(offset);
                int n = raf.read(buffer);
                if (n > 0) {
                    digest.update(buffer, 0, n);
                }
                // A file no larger than one sample is read once, from 0; an empty file reads
                // nothing and hashes only its length "0".
                if (length <= SAMPLE_SIZE) {
                    break;
                }
            }
            return hex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}
