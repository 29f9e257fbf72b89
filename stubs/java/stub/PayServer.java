// Stand-in for the pay server behind PaySender's hosts (outside server, not rebuilt).
// A small HTTP server on 127.0.0.1 that reads and writes the plug-in's own packets (PaymentUtils'
// packData/unpackData and xor chain). It offers the channels "0|1" (SMS, Alipay) and, as a channel
// entry, "2|充值卡支付" (sky-pay) with its icon stubs/card_icon.png, served unencoded; with the
// account's balance (empty unless a test sets it), pays from that balance, answers an SMS pay with one message to 10658000, and reports every trade unpaid.
// The plug-in reaches it in develop mode through the hosts file freesky/URLManager.
package stub;

import com.mellario.free.pay.PaymentUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PayServer {
    public static final String SMS_NUMBER = "10658000";
    /** The account's balance in fen. */
    public volatile int balance = 0;
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public PayServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The host value for the hosts file: 127.0.0.1 and the port. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] request = PaymentUtils.xorChainEncode(readAll(exchange.getRequestBody()));
        requests.add(path);
        byte[] answer;
        if (path.equals("card_icon.png")) {
            answer = Files.readAllBytes(Paths.get("stubs/card_icon.png"));
        } else {
            answer = answer(path, request);
            PaymentUtils.xorChainDecode(answer);
        }
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private byte[] answer(String path, byte[] request) throws IOException {
        if (path.endsWith("init")) {
            String entries = URLEncoder.encode("2|充值卡支付|http://" + host() + "/card_icon.png", "UTF-8");
            return PaymentUtils.packData("ibsibsbsbshshshshshsbbsbbshsbsbhs",
                    balance, "0|1", 0, "", SMS_NUMBER, "", "", "", "", "", "", 0, "", 1, "", entries, "", 0, "");
        }
        if (path.equals("moposms")) {
            // the order fields of the request: its order id becomes the text of the message
            Object[] fields = PaymentUtils.unpackData("hbsiiiiiiibsbsbsbsbsbsbshs", request, 0);
            String orderId = fields == null ? "" : (String) fields[12];
            byte[] head = { 1, 0, 0, 60, 1, 1 };
            byte[] channel = PaymentUtils.packData("bsbbhsbsbshsbsb", SMS_NUMBER, 0, 1, "短信支付", "",
                    "发送一条短信支付本订单？", "", "PAY " + orderId, 60);
            byte[] all = new byte[head.length + channel.length];
            System.arraycopy(head, 0, all, 0, head.length);
            System.arraycopy(channel, 0, all, head.length, channel.length);
            return all;
        }
        if (path.equals("mopotradestatus")) {
            return PaymentUtils.packData("bbi", 0, 0, 0);
        }
        if (path.equals("mopobalancepay")) {
            Object[] fields = PaymentUtils.unpackData("hiiiiibsbsbsibsbsbsbshs", request, 0);
            int amount = fields == null ? 0 : (Integer) fields[5];
            if (amount > balance) {
                return new byte[0];
            }
            balance -= amount;
            return PaymentUtils.packData("ibs", amount, "P" + amount);
        }
        return new byte[] { 1 };
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
