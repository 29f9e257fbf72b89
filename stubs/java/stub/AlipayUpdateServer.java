// Stand-in for the Alipay service's update server (https://msp.alipay.com/x.htm, outside server, not
// rebuilt), on TlsHost: it answers the update check with needUpdate and updateUrl, and serves the
// installer (from the byte asked for in the Range header on).
package stub;

public final class AlipayUpdateServer {
    public static final String UPDATE_URL = "https://msp.alipay.com/alipay_plugin.apk";
    public volatile String lastRequest;

    public AlipayUpdateServer(boolean needUpdate, byte[] installer) throws Exception {
        TlsHost.serve("/x.htm", e -> {
            lastRequest = new String(e.getRequestBody().readAllBytes(), "UTF-8");
            TlsHost.reply(e, ("{\"needUpdate\":\"" + needUpdate + "\",\"updateUrl\":\"" + UPDATE_URL + "\"}")
                    .getBytes("UTF-8"));
        });
        TlsHost.serve("/alipay_plugin.apk", e -> {
            String range = e.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D+(\\d+)-.*", "$1"));
            byte[] rest = java.util.Arrays.copyOfRange(installer, Math.min(from, installer.length), installer.length);
            TlsHost.reply(e, rest);
        });
    }
}
