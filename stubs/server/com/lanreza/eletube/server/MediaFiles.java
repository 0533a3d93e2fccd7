/*
 * Stand-in for the app's own API server (which can't be had): the media bytes it serves, made in code.
 * Plain files are a position-keyed byte pattern; .vid files use the project's own scheme (common.md):
 * a 12-byte header (int version, long plain length, big-endian, as proxy/MediaRequestHandler reads it),
 * then body byte p (p counted from the body start, the position the decrypter is handed) stored as
 * plain[p] XOR ((p * 131 + 7) & 0xFF). HLS segments are AES-128-CBC (PKCS#7) with one key and IV per stream.
 */
package com.lanreza.eletube.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class MediaFiles {
    public static final int VID_VERSION = 1;
    public static final int VID_HEADER = 12;

    private MediaFiles() {
    }

    /** The plain content of a media file: every byte depends on its position and on the name. */
    public static byte[] plain(String name, int size) {
        int seed = name.hashCode();
        byte[] out = new byte[size];
        for (int p = 0; p < size; p++) {
            out[p] = (byte) ((p ^ (p >>> 8) ^ (p >>> 16)) * 37 + seed);
        }
        return out;
    }

    public static int vidKey(long p) {
        return (int) ((p * 131 + 7) & 0xFF);
    }

    /** A .vid file holding {@code plain}: header, then the body in the position-keyed scheme. */
    public static byte[] vid(byte[] plain) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(VID_HEADER + plain.length);
        try {
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(VID_VERSION);
            out.writeLong(plain.length);
            for (int p = 0; p < plain.length; p++) {
                out.write(plain[p] ^ vidKey(p));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** A small RGB PNG, its colour taken from the name, with diagonal stripes. */
    public static byte[] png(String name, int w, int h) {
        int c = name.hashCode();
        int r = 64 + ((c >> 16) & 0x7F), g = 64 + ((c >> 8) & 0x7F), b = 64 + (c & 0x7F);
        byte[] raw = new byte[h * (1 + w * 3)];
        int i = 0;
        for (int y = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                int shade = ((x + y) / 8) % 2 == 0 ? 0 : 48;
                raw[i++] = (byte) (r + shade);
                raw[i++] = (byte) (g + shade);
                raw[i++] = (byte) (b + shade);
            }
        }
        try {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            DeflaterOutputStream dz = new DeflaterOutputStream(z);
            dz.write(raw);
            dz.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[] {8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** An APK-shaped zip (unsigned, so the app's signature check on a forced update refuses it). */
    public static byte[] apk(String name) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            String[] entries = {"META-INF/MANIFEST.MF", "AndroidManifest.xml", "classes.dex"};
            for (String entry : entries) {
                ZipEntry e = new ZipEntry(entry);
                e.setTime(0);
                zip.putNextEntry(e);
                zip.write(entry.equals("classes.dex") ? plain(name, 4096)
                        : ("Created-By: stand-in server\nName: " + name + "\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A stand-in shared library: the ELF magic followed by the name's pattern. */
    public static byte[] so(String name) {
        byte[] out = plain(name, 65536);
        out[0] = 0x7F;
        out[1] = 'E';
        out[2] = 'L';
        out[3] = 'F';
        return out;
    }

    private static byte[] md5(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] hlsKey(String streamId) {
        return md5("key:" + streamId);
    }

    public static byte[] hlsIv(String streamId) {
        return md5("iv:" + streamId);
    }

    /** Plain segment n (1-based): MPEG-TS-sized packets, each starting with the 0x47 sync byte. */
    public static byte[] hlsPlainSegment(String streamId, int n, int size) {
        byte[] out = plain(streamId + "/" + n, size);
        for (int p = 0; p < size; p += 188) {
            out[p] = 0x47;
        }
        return out;
    }

    public static byte[] hlsSegment(String streamId, int n, int size) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hlsKey(streamId), "AES"),
                    new IvParameterSpec(hlsIv(streamId)));
            return cipher.doFinal(hlsPlainSegment(streamId, n, size));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A media playlist, LF line endings, absolute segment and key URIs (the app requests the key URI as written). */
    public static String hlsPlaylist(String base, String streamId, int segments, int seconds) {
        StringBuilder iv = new StringBuilder();
        for (byte b : hlsIv(streamId)) {
            iv.append(String.format("%02x", b & 0xFF));
        }
        String dir = base + "/hls/" + streamId + "/";
        StringBuilder m = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + seconds
                + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-KEY:METHOD=AES-128,URI=\"" + dir + "key\",IV=0x" + iv + "\n");
        for (int n = 1; n <= segments; n++) {
            m.append("#EXTINF:").append(seconds).append(".0,\n").append(dir).append(n).append(".ts\n");
        }
        return m.append("#EXT-X-ENDLIST\n").toString();
    }

    /** CC timedtext XML ({@code <text start dur>} cues, 2 s each): one cue per word of the title, tagged with lc. */
    public static String timedText(String title, String lc) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?><transcript>");
        String[] words = title.trim().split("\\s+");
        for (int i = 0; i < words.length; i++) {
            String word = words[i].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            xml.append("<text start=\"").append(i * 2).append(".5\" dur=\"2\">[").append(lc).append("] ")
                    .append(word).append("</text>");
        }
        return xml.append("</transcript>").toString();
    }
}
