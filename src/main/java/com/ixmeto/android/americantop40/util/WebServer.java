package com.ixmeto.android.americantop40.util;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.managers.LogMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Ad hoc builds only: a tiny HTTP server on the device's loopback interface (reach it with
 * "adb forward tcp:8080 tcp:8080") that serves the files of the app's documents folder for
 * inspection. GET only; a folder answers with a list of links. AppResource starts it at launch
 * and resume and stops it 10 minutes after the app leaves the foreground.
 */
public class WebServer implements Runnable {
	private static final String CLASS_TAG = WebServer.class.getSimpleName();
	private static final int PORT = 8080;

	private static WebServer mInstance;
	private ServerSocket mServerSocket;

	public static synchronized WebServer getInstance() {
		if (mInstance == null) {
			mInstance = new WebServer();
		}
		return mInstance;
	}

	/**
	 * Does nothing while already running.
	 */
	public synchronized void start() {
		if (mServerSocket != null) {
			return;
		}
		try {
			mServerSocket = new ServerSocket(PORT, 5, InetAddress.getLoopbackAddress());
			new Thread(this, CLASS_TAG).start();
		} catch (IOException e) {
			LogMgr.error(CLASS_TAG, e);
			mServerSocket = null;
		}
	}

	public synchronized void stop() {
		if (mServerSocket != null) {
			try {
				mServerSocket.close();
			} catch (IOException e) {
				LogMgr.error(CLASS_TAG, e);
			}
			mServerSocket = null;
		}
	}

	/** Serves one request at a time until the socket is closed by stop(). */
	public void run() {
		ServerSocket serverSocket = mServerSocket;
		while (serverSocket != null && !serverSocket.isClosed()) {
			Socket socket = null;
			try {
				socket = serverSocket.accept();
				serve(socket);
			} catch (IOException e) {
				if (!serverSocket.isClosed()) {
					LogMgr.error(CLASS_TAG, e);
				}
			} catch (RuntimeException e) {
				LogMgr.error(CLASS_TAG, e);
			} finally {
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException e) {
						// closing anyway
					}
				}
			}
		}
	}

	private void serve(Socket socket) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		String line = reader.readLine();
		String[] request = line == null ? new String[0] : line.split(" ");
		OutputStream out = socket.getOutputStream();
		if (request.length < 2 || !"GET".equals(request[0])) {
			respond(out, "405 Method Not Allowed", "text/plain", "GET only".getBytes("UTF-8"), null);
			return;
		}

		File root = new File(AppResource.getInstance().getDocumentsDir()).getCanonicalFile();
		String rawPath = request[1].split("\\?")[0];
		String path = URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8");
		File file = new File(root, path).getCanonicalFile();
		// Nothing outside the documents folder is served.
		if (!(file.equals(root) || file.getPath().startsWith(root.getPath() + File.separator)) || !file.exists()) {
			respond(out, "404 Not Found", "text/plain", "Not found".getBytes("UTF-8"), null);
		} else if (file.isDirectory()) {
			StringBuilder html = new StringBuilder("<html><body>");
			String base = rawPath.endsWith("/") ? rawPath : rawPath + "/";
			String[] names = file.list();
			for (String name : names == null ? new String[0] : names) {
				html.append("<a href=\"").append(base).append(URLEncoder.encode(name, "UTF-8").replace("+", "%20"))
						.append("\">").append(name).append("</a><br>");
			}
			respond(out, "200 OK", "text/html", html.append("</body></html>").toString().getBytes("UTF-8"), null);
		} else {
			respond(out, "200 OK", "application/octet-stream", null, file);
		}
	}

	/** Writes the status line and headers, then body or the file's bytes. */
	private void respond(OutputStream out, String status, String type, byte[] body, File file) throws IOException {
		long length = file == null ? body.length : file.length();
		out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + length
				+ "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
		if (file == null) {
			out.write(body);
		} else {
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
					out.write(buffer, 0, read);
				}
			} finally {
				in.close();
			}
		}
		out.flush();
	}
}
