// Build step for the "bin" plug-in stand-in (not part of the app): packs the sky-pay engine stand-in
// (the classes of com/mellario/pay/sdk) and the plug-in's compiled manifest into a zip, then adds
// what JarParser checks: a 128-byte block before the central directory (the check value, the
// version, an empty extra field) and the format version 1 at the end.
// Usage: MakePlugin <out> <manifest apk> <classes dir> <version>
package stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class MakePlugin {
    public static void main(String[] args) throws Exception {
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes); ZipFile apk = new ZipFile(args[1])) {
            for (Enumeration<? extends ZipEntry> e = apk.entries(); e.hasMoreElements();) {
                ZipEntry entry = e.nextElement();
                zip.putNextEntry(new ZipEntry(entry.getName()));
                zip.write(apk.getInputStream(entry).readAllBytes());
            }
            File dir = new File(args[2], "com/mellario/pay/sdk");
            for (File f : dir.listFiles()) {
                zip.putNextEntry(new ZipEntry("com/mellario/pay/sdk/" + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
            }
        }
        byte[] plain = zipBytes.toByteArray();
        int eocd = plain.length - 22;
        int cd = readInt(plain, eocd + 16);
        byte[] out = new byte[plain.length + 128 + 4];
        System.arraycopy(plain, 0, out, 0, cd);
        writeInt(out, cd + 16, Integer.parseInt(args[3]));
        System.arraycopy(plain, cd, out, cd + 128, plain.length - cd);
        writeInt(out, eocd + 128 + 16, cd + 128);
        writeInt(out, out.length - 4, 1);

        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(out, cd + 16, out.length - cd - 16);
        md5.update(new byte[4]);
        StringBuilder hex = new StringBuilder();
        for (byte b : md5.digest()) {
            hex.append(String.format("%02x", b));
        }
        byte[] check = MessageDigest.getInstance("MD5").digest(hex.toString().getBytes());
        System.arraycopy(check, 0, out, cd, 16);
        new File(args[0]).getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(args[0])) {
            f.write(out);
        }
    }

    private static int readInt(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    private static void writeInt(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }
}
