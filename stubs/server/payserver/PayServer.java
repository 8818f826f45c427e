// Stand-in for the shop's pay server, which signs orders (outside code that can't be had). It answers
// PayHttpHandler's form POST (action, payType, orderId) at /pay for the orders in orders.txt beside it.
// Run from the project's root: java stubs/server/payserver/PayServer.java PORT
package payserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.UUID;

public class PayServer {
	static final String ORDERS = "stubs/server/payserver/orders.txt";
	static final String PARTNER = "2088000000000001";
	static final String SELLER_ID = "shop@example.com";
	static final String WX_APPID = "wx00000000000001";
	static final String WX_PARTNERID = "1900000001";
	static final String WX_KEY = "paystandinkey0000000000000000001";

	public static void main(String[] args) throws Exception {
		int port = start(Integer.parseInt(args[0])).getAddress().getPort();
		System.out.println("pay server at http://127.0.0.1:" + port + "/pay");
	}

	/** Listens on 127.0.0.1 (port 0: any free port) with a key pair made for this run. */
	public static HttpServer start(int port) throws Exception {
		// A new key each run: Alipay could not verify these signatures, as it checks only the
		// shop's registered key.
		PrivateKey key = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/pay", exchange -> {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
				String[] field = pair.split("=", 2);
				form.put(URLDecoder.decode(field[0], UTF_8), field.length > 1 ? URLDecoder.decode(field[1], UTF_8) : "");
			}
			byte[] reply;
			try {
				reply = answer(form, key, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/pay").getBytes(UTF_8);
			} catch (Exception e) {
				throw new IOException(e);
			}
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		return server;
	}

	static String answer(Map<String, String> form, PrivateKey key, String self) throws Exception {
		String[] order = null;
		for (String line : Files.readAllLines(Paths.get(ORDERS), UTF_8)) {
			if (line.startsWith(form.get("orderId") + "|")) {
				order = line.split("\\|");
			}
		}
		if (order == null) {
			return failure("unknown order");
		}
		Map<String, String> data = new LinkedHashMap<>();
		if ("ALI_PAY".equals(form.get("action"))) {
			data.put("partner", PARTNER);
			data.put("seller_id", SELLER_ID);
			data.put("out_trade_no", order[0]);
			data.put("subject", order[1]);
			data.put("body", order[2]);
			data.put("total_fee", order[3]);
			data.put("notify_url", self);
			data.put("service", "mobile.securitypay.pay");
			data.put("payment_type", "1");
			data.put("_input_charset", "utf-8");
			data.put("it_b_pay", "30m");
			data.put("return_url", self);
			StringJoiner orderInfo = new StringJoiner("&");
			data.forEach((name, value) -> orderInfo.add(name + "=\"" + value + "\""));
			Signature rsa = Signature.getInstance("SHA1withRSA");
			rsa.initSign(key);
			rsa.update(orderInfo.toString().getBytes(UTF_8));
			data.put("sign", Base64.getEncoder().encodeToString(rsa.sign()));
			data.put("sign_type", "RSA");
		} else if ("WX_APP".equals(form.get("action"))) {
			data.put("appid", WX_APPID);
			data.put("partnerid", WX_PARTNERID);
			// Made up here; WeChat accepts only a prepayid it issued itself.
			data.put("prepayid", "wx" + System.currentTimeMillis() + order[0]);
			data.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
			data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			data.put("package", "Sign=WXPay");
			StringJoiner signed = new StringJoiner("&", "", "&key=" + WX_KEY);
			new TreeMap<>(data).forEach((name, value) -> signed.add(name + "=" + value));
			byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.toString().getBytes(UTF_8));
			data.put("sign", String.format("%032X", new BigInteger(1, md5)));
		} else {
			return failure("unknown action");
		}
		StringJoiner json = new StringJoiner(",", "{\"resultStatus\":true,\"data\":{", "}}");
		data.forEach((name, value) -> json.add(quote(name) + ":" + quote(value)));
		return json.toString();
	}

	static String failure(String msg) {
		return "{\"resultStatus\":false,\"msg\":" + quote(msg) + "}";
	}

	static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
