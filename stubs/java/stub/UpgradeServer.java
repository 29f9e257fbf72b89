// Stand-in for the YY engine's upgrade server (https://upgrade.example, outside server, not rebuilt):
// it offers one newer engine, the md5 of its file and the file itself, on TlsHost.
package stub;

import java.math.BigInteger;
import java.security.MessageDigest;

public final class UpgradeServer {
    public static final String BASE = "https://upgrade.example";
    public volatile int downloads;

    /**
     * @param version the version offered
     * @param engine the engine file served as that version
     * @param onDownload run before the file is served (may be null)
     */
    public UpgradeServer(String version, byte[] engine, Runnable onDownload) throws Exception {
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(engine)));
        TlsHost.serve("/safe_api/upgrade/jar", e -> TlsHost.reply(e, ("version=" + version + "\nmd5=" + BASE
                + "/safe_api/upgrade/md5\ndownload=" + BASE + "/safe_api/upgrade/file\n").getBytes("UTF-8")));
        TlsHost.serve("/safe_api/upgrade/md5", e -> TlsHost.reply(e, (md5 + " yy_pay.apk").getBytes("UTF-8")));
        TlsHost.serve("/safe_api/upgrade/file", e -> {
            downloads++;
            if (onDownload != null) {
                onDownload.run();
            }
            TlsHost.reply(e, engine);
        });
    }

    /** Offers nothing any more. */
    public void close() {
        TlsHost.remove("/safe_api/upgrade/jar");
        TlsHost.remove("/safe_api/upgrade/md5");
        TlsHost.remove("/safe_api/upgrade/file");
    }
}
