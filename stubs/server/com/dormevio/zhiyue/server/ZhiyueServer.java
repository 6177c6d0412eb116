package com.dormevio.zhiyue.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A stand-in for the product's server (stubs/server, not the product's code), for tests and the
 * start command: JDK HttpServer on the loopback address, memory only, speaking the wire protocol
 * of PROTOCOL.md (form POSTs, JSON answers keyed by the app's meta field names). Its only
 * fixed data is ServerConfig; users, images, products, order items and orders come from requests.
 *
 * start(port) begins with empty data (a running instance is stopped first); stop() ends it.
 * main(args) starts it on args[0] (default 18080) and keeps running.
 */
public class ZhiyueServer {

	public static final int DEFAULT_PORT = 18080;

	private static ZhiyueServer running;

	private final HttpServer http;
	private final ExecutorService executor;
	private final ServerData data;
	private final OrderStore orders;
	private final ObjectMapper mapper = new ObjectMapper();

	private ZhiyueServer(int port) throws IOException {
		data = new ServerData();
		orders = new OrderStore(data);
		// answer without the Nagle delay (read once, when the JDK server first starts)
		System.setProperty("sun.net.httpserver.nodelay", "true");
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newFixedThreadPool(4);
		http.setExecutor(executor);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		http.start();
	}

	public static synchronized ZhiyueServer start(int port) throws IOException {
		stop();
		running = new ZhiyueServer(port);
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running.executor.shutdownNow();
			running = null;
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		ZhiyueServer server = start(port);
		System.out.println("server stand-in listening on http://" + InetAddress.getLoopbackAddress().getHostAddress()
				+ ":" + server.getPort() + "/");
	}

	private void answer(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring(1);
			Form form = new Form();
			form.add(exchange.getRequestURI().getRawQuery());
			byte[] body = readAll(exchange.getRequestBody());
			if ("image".equals(path)) {
				byte[] image;
				synchronized (data) {
					image = data.getImage(form.get("id"));
				}
				send(exchange, 200, contentType(image), image);
				return;
			}
			Object result;
			synchronized (data) {
				if ("image/upload".equals(path)) {
					result = data.uploadImage(body);
				} else {
					form.add(new String(body, "UTF-8"));
					result = call(path, form);
				}
			}
			send(exchange, 200, "application/json; charset=UTF-8", mapper.writeValueAsBytes(result));
		} catch (ServerError e) {
			sendError(exchange, e.status, e.getMessage());
		} catch (Exception e) {
			sendError(exchange, 500, "服务器错误：" + e);
		}
	}

	private Object call(String path, Form p) throws ServerError {
		String userId = p.get("userId");
		if ("user/current".equals(path)) {
			return data.currentUser(userId);
		} else if ("user/login".equals(path)) {
			return data.login(p.get("name"));
		} else if ("app/clips".equals(path)) {
			return ServerConfig.clips();
		} else if ("app/resource".equals(path)) {
			return ServerConfig.appResource();
		} else if ("order/types".equals(path)) {
			return ServerConfig.orderTypes();
		} else if ("order/defaults".equals(path)) {
			Object defaults = ServerConfig.orderDefaults(p.get("type"));
			if (defaults == null) {
				throw new ServerError(404, "订单类型不存在");
			}
			return defaults;
		} else if ("order/items".equals(path)) {
			return orders.getItems(userId, p.get("type"), p.get("next"), p.get("size"));
		} else if ("order/item".equals(path)) {
			return orders.getItem(userId, p.get("itemId"));
		} else if ("order/create".equals(path)) {
			return orders.create(userId, p);
		} else if ("order/update".equals(path)) {
			return orders.update(userId, p);
		} else if ("order/remove".equals(path)) {
			return orders.remove(userId, p.get("itemId"));
		} else if ("product/create".equals(path)) {
			return data.createProduct(userId, p.get("imageId"), p.get("name"), p.get("desc"), p.get("price"));
		} else if ("order/orders".equals(path)) {
			return orders.getOrders(userId, p.get("type"), p.get("next"), p.get("size"));
		} else if ("order/place".equals(path)) {
			return orders.place(userId, p);
		} else if ("order/confirm".equals(path)) {
			return orders.confirm(userId, p.get("orderId"));
		}
		throw new ServerError(404, "没有这个接口：" + path);
	}

	private static String contentType(byte[] image) {
		if (image.length > 3 && image[0] == (byte) 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G') {
			return "image/png";
		}
		if (image.length > 1 && image[0] == (byte) 0xFF && image[1] == (byte) 0xD8) {
			return "image/jpeg";
		}
		return "application/octet-stream";
	}

	private void sendError(HttpExchange exchange, int status, String message) throws IOException {
		byte[] body = mapper.writeValueAsBytes(ServerConfig.map("code", status, "message", message));
		send(exchange, status, "application/json; charset=UTF-8", body);
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
