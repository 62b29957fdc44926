package com.eltalor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the ERP server the client talks to (client/SocketPoster, client/ServerInfo): a TCP server on
 * 127.0.0.1 speaking the client's packet protocol, answering every function from an in-memory H2 database
 * built at each start from the schema/seed and function files of the data directory (see Fn for the format),
 * plus a small HTTP side for file jobs (POST /uploadx stores a file and answers its URL; GET serves it;
 * GET /staticimage?...&width=W&height=H draws a static map).
 *
 * Protocol: request header 53 bytes little-endian (seq id at 6, encrypt 10, deflate 11, type 12, funcNo 13,
 * branch 17, body length 21, client id 29, login status 41), body "name SOH ... STX value SOH ... STX" in GBK.
 * Type 1 = heartbeat (answered type 1), type 2 = request (answered type 2 with its seq id), pushes are type 3
 * with seq 0. 7000 binds the connection to the device stamp in the client id (login status 1; 0 unbinds);
 * pushes for a user go to every connection bound to a stamp that 540001 gave that user.
 *
 * Standalone: mvn -q test-compile exec:java@server -Dserver.port=8401 (HTTP on port + 1, or argument 2).
 * Tests: StubServer s = StubServer.start(0); ... s.stop();
 */
public class StubServer {
	static final AtomicInteger DBS = new AtomicInteger();
	static boolean log = Boolean.getBoolean("stub.log");

	final Connection db;
	final Map<String, Fn> fns = new HashMap<String, Fn>();
	final List<Conn> conns = new CopyOnWriteArrayList<Conn>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private ServerSocket server;
	private HttpServer http;
	private volatile boolean stopped;

	/** One client connection; stamp is the device stamp bound by 7000 (0 = none). */
	public static class Conn {
		final Socket socket;
		public volatile int stamp;

		Conn(Socket socket) {
			this.socket = socket;
		}

		synchronized void send(byte[] packet) throws IOException {
			OutputStream os = socket.getOutputStream();
			os.write(packet);
			os.flush();
		}
	}

	public static void main(String[] args) throws Exception {
		log = !"false".equals(System.getProperty("stub.log"));
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8401;
		StubServer s = start(port, args.length > 1 ? Integer.parseInt(args[1]) : port + 1);
		System.out.println("stub server on 127.0.0.1:" + s.getPort() + ", http on " + s.getHttpPort());
		synchronized (s) {
			s.wait();
		}
	}

	/** Starts on the port (0 = a free one) with HTTP on port + 1 (a free one when port is 0). */
	public static StubServer start(int port) throws Exception {
		return start(port, port == 0 ? 0 : port + 1);
	}

	public static StubServer start(int port, int httpPort) throws Exception {
		return new StubServer(port, httpPort);
	}

	StubServer(int port, int httpPort) throws Exception {
		db = org.h2.Driver.load().connect("jdbc:h2:mem:stub" + DBS.incrementAndGet()
				+ ";MODE=Oracle;DATABASE_TO_LOWER=TRUE", new Properties());
		File dir = new File(System.getProperty("stub.data", "stubs/server/data")).getAbsoluteFile();
		File[] list = dir.listFiles();
		if (list == null) {
			throw new IOException("no data directory " + dir);
		}
		Arrays.sort(list);
		Statement st = db.createStatement();
		for (File f : list) {
			if (f.getName().endsWith(".sql")) {
				try {
					st.execute("runscript from '" + f.getPath().replace("'", "''") + "' charset 'UTF-8'");
				} catch (SQLException e) {
					throw new IOException(f + ": " + e.getMessage(), e);
				}
			}
		}
		// seeds give explicit ids: identities go on after the largest one
		ResultSet rs = st.executeQuery("select table_name, column_name, identity_base from information_schema.columns"
				+ " where is_identity = 'YES' and table_schema = 'public'");
		List<String[]> ids = new ArrayList<String[]>();
		while (rs.next()) {
			ids.add(new String[] { rs.getString(1), rs.getString(2), rs.getString(3) });
		}
		for (String[] c : ids) {
			rs = st.executeQuery("select max(" + c[1] + ") from " + c[0]);
			if (rs.next() && rs.getLong(1) >= Long.parseLong(c[2])) {
				st.execute("alter table " + c[0] + " alter column " + c[1] + " restart with " + (rs.getLong(1) + 1));
			}
		}
		st.close();
		for (File f : list) {
			if (f.getName().endsWith(".fn")) {
				Fn.load(f, fns);
			}
		}
		db.setAutoCommit(false);
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		thread("stub-accept", new Runnable() {
			public void run() {
				accept();
			}
		});
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serveHttp(ex);
			}
		});
		http.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		stopped = true;
		try {
			server.close();
		} catch (IOException e) {
		}
		for (Conn c : conns) {
			try {
				c.socket.close();
			} catch (IOException e) {
			}
		}
		http.stop(0);
		synchronized (db) {
			try {
				db.close();
			} catch (SQLException e) {
			}
		}
	}

	private static void thread(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private void accept() {
		while (!stopped) {
			try {
				final Conn c = new Conn(server.accept());
				conns.add(c);
				thread("stub-conn", new Runnable() {
					public void run() {
						serve(c);
					}
				});
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void serve(Conn c) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(c.socket.getInputStream()));
			byte[] head = new byte[53];
			while (true) {
				in.readFully(head);
				ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
				int seq = b.getInt(6);
				int type = head[12];
				int funcNo = b.getInt(13);
				int branch = b.getInt(17);
				byte[] body = new byte[b.getInt(21)];
				in.readFully(body);
				Reply r;
				if (type == 1) {
					r = Reply.ok("ok");
				} else if (head[10] != 0 || head[11] != 0) {
					r = Reply.error("不支持加密或压缩的报文");
				} else if (funcNo == 7000) {
					int stamp = b.getInt(29);
					if (b.getInt(41) == 1) {
						c.stamp = stamp;
					} else if (c.stamp == stamp) {
						c.stamp = 0;
					}
					r = Reply.ok(b.getInt(41) == 1 ? "绑定成功" : "解除绑定");
				} else {
					r = run(String.valueOf(funcNo), params(body), c);
				}
				if (log) {
					System.out.println("[stub] " + (type == 1 ? "heartbeat" : funcNo + " " + params(body)) + " -> " + r);
				}
				c.send(r.packet(type == 1 ? 1 : 2, seq, funcNo, branch));
			}
		} catch (IOException e) {
			// client gone
		} finally {
			conns.remove(c);
			try {
				c.socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** Request body: names and values, each ended by SOH, each row ended by STX; paired by position. */
	static Map<String, String> params(byte[] body) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		String[] rows = new String(body, Reply.GBK).split("\002", -1);
		if (rows.length >= 2) {
			String[] names = rows[0].split("\001", -1);
			String[] values = rows[1].split("\001", -1);
			for (int i = 0; i < names.length - 1 && i < values.length; i++) {
				m.put(names[i].trim(), values[i]);
			}
		}
		return m;
	}

	/** Runs a function in one transaction; pushes go out after the commit. */
	Reply run(String fn, Map<String, String> params, Conn conn) {
		Fn f = fns.get(fn);
		if (f == null) {
			return Reply.error("不支持的功能号：" + fn);
		}
		synchronized (db) {
			Call c = new Call(this, conn, fn, params);
			Reply r;
			try {
				// a function named "*" (data/80-sync.fn) runs in place of each call and runs the called one itself
				r = (fns.containsKey("*") ? fns.get("*") : f).run(c);
				if (r.errorNo == 0) {
					db.commit();
				} else {
					db.rollback();
				}
			} catch (Exception e) {
				try {
					db.rollback();
				} catch (SQLException e2) {
				}
				// H2's message without the statement
				String m = String.valueOf(e.getMessage()).split("; SQL statement|\n")[0];
				r = Reply.error("操作失败：" + m.replaceAll(" in SQL statement \".*", ""));
				if (log) {
					e.printStackTrace(System.out);
				}
				return r;
			}
			if (r.errorNo == 0) {
				for (Object[] p : c.pushes) {
					if (p[0] instanceof Conn) {
						send((Conn) p[0], (Reply) p[1]);
					} else {
						for (Conn t : bound((Integer) p[0])) {
							send(t, (Reply) p[1]);
						}
					}
				}
			}
			return r;
		}
	}

	private void send(Conn c, Reply r) {
		try {
			c.send(r.packet(3, 0, 0, 0));
			if (log) {
				System.out.println("[stub] push to stamp " + c.stamp + " -> " + r);
			}
		} catch (IOException e) {
			// dropped connection: 7030 sends it again later
		}
	}

	/** Connections bound (7000) to a stamp that 540001 gave the user. */
	private List<Conn> bound(int userId) {
		List<Conn> l = new ArrayList<Conn>();
		for (Map<String, Object> row : query("select stamp from sys_stamp_user where user_id = ?", userId)) {
			for (Conn c : conns) {
				if (c.stamp != 0 && String.valueOf(c.stamp).equals(text(row.get("stamp")))) {
					l.add(c);
				}
			}
		}
		return l;
	}

	/** Text form of a column value: "" for NULL, dates as yyyy-MM-dd HH:mm:ss, plain decimals. */
	static String text(Object o) {
		if (o == null) {
			return "";
		} else if (o instanceof java.util.Date) {
			return new SimpleDateFormat(o instanceof java.sql.Date ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format(o);
		} else if (o instanceof BigDecimal) {
			return ((BigDecimal) o).toPlainString();
		} else if (o instanceof Boolean) {
			return ((Boolean) o) ? "1" : "0";
		}
		return String.valueOf(o);
	}

	// ---- for tests ----

	/** Rows of a query with ? parameters; keys are the lower-case column labels. */
	public List<Map<String, Object>> query(String sql, Object... params) {
		synchronized (db) {
			try {
				PreparedStatement ps = db.prepareStatement(sql);
				for (int i = 0; i < params.length; i++) {
					ps.setObject(i + 1, params[i]);
				}
				ResultSet rs = ps.executeQuery();
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				while (rs.next()) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						row.put(rs.getMetaData().getColumnLabel(i).toLowerCase(), rs.getObject(i));
					}
					rows.add(row);
				}
				ps.close();
				return rows;
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs a change with ? parameters and commits it. */
	public int update(String sql, Object... params) {
		synchronized (db) {
			try {
				PreparedStatement ps = db.prepareStatement(sql);
				for (int i = 0; i < params.length; i++) {
					ps.setObject(i + 1, params[i]);
				}
				int n = ps.executeUpdate();
				ps.close();
				db.commit();
				return n;
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs a function as if a client had sent it (name, value, name, value ...), pushes included. */
	public Reply call(String fn, String... nameValues) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			m.put(nameValues[i], nameValues[i + 1]);
		}
		return run(fn, m, null);
	}

	/** Sends a chat message from one user to another through 181100 (stored, then pushed); the message id. */
	public int push(int fromUserId, int toUserId, String text) {
		List<Map<String, Object>> u = query("select user_name from sys_user where id = ?", fromUserId);
		Reply r = call("181100", "i_src", String.valueOf(fromUserId), "i_client_id", String.valueOf(toUserId),
				"i_type", "2", "i_title", text, "i_abstract", text, "i_hprioity", "1", "i_showtype", "1",
				"i_create_person", u.isEmpty() ? "" : text(u.get(0).get("user_name")));
		if (r.errorNo != 0) {
			throw new IllegalStateException(r.toString());
		}
		return Integer.parseInt(r.rows.get(0).get(0));
	}

	/** Whether a connection is bound to a stamp of the user (so pushes reach it). */
	public boolean isOnline(int userId) {
		return !bound(userId).isEmpty();
	}

	/** Puts a file on the HTTP side (e.g. an APK); the URL it is served at. */
	public String putFile(String path, byte[] data) {
		synchronized (files) {
			files.put(path, data);
		}
		return "http://127.0.0.1:" + getHttpPort() + path;
	}

	/** Files stored by uploads and putFile, by path. */
	public byte[] getFile(String path) {
		synchronized (files) {
			return files.get(path);
		}
	}

	// ---- HTTP side ----

	/** Stands in for the static map service (util/MapUtil): a plain map of width x height, the marker in the middle. */
	static byte[] staticMap(String query) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		for (String kv : String.valueOf(query).split("&")) {
			q.put(kv.split("=")[0], kv.substring(kv.indexOf('=') + 1));
		}
		int w = Math.max(1, Integer.parseInt(q.get("width"))), h = Math.max(1, Integer.parseInt(q.get("height")));
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(new java.awt.Color(0xC8DDB5));
		g.fillRect(0, 0, w, h);
		g.setColor(java.awt.Color.RED);
		g.fillOval(w / 2 - 8, h / 2 - 8, 16, 16);
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	private void serveHttp(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] out;
		int status = 200;
		if (ex.getRequestMethod().equals("POST") && path.equals("/uploadx")) {
			InputStream in = ex.getRequestBody();
			byte[] data = in.readAllBytes();
			String name = ex.getRequestHeaders().getFirst("Attach-Name");
			name = name == null ? "" : URLDecoder.decode(name, "GBK");
			String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).replaceAll("[^.\\w]", "") : "";
			synchronized (files) {
				out = putFile("/files/" + (files.size() + 1) + ext, data).getBytes("UTF-8");
			}
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		} else if (path.equals("/staticimage")) {
			out = staticMap(ex.getRequestURI().getQuery());
			ex.getResponseHeaders().set("Content-Type", "image/png");
		} else {
			out = getFile(path);
			if (out == null) {
				status = 404;
				out = "not found".getBytes("UTF-8");
			} else {
				String type = URLConnection.guessContentTypeFromName(path);
				ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
			}
		}
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}
}
