/*
 * Sends one file as a single-part multipart/form-data POST under the field name "file" and returns
 * the reply body as UTF-8 text. The part framing is written by hand onto the connection's stream,
 * and copy is used both to stream the file out and to gather the reply.
 */
package com.taltevik.simplelife.customer.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Uploads a file as a multipart POST. The connection follows the proxy setting
 * (http.proxyHost, http.proxyPort).
 */
public class UploadUtil {

	/**
	 * Multipart framing needs CRLF line ends, so a bare newline would not end a header line.
	 */
	private static final String LINE_END = "\r\n";

	/**
	 * @return the reply's text
	 */
	public static String uploadFile(File file, String requestURL) throws IOException {
		// The boundary is a random UUID, so the file's bytes are unlikely to contain it and end
		// the part early.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		out.writeBytes("--" + boundary + LINE_END);
		out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END);
		// The second line end leaves the blank line that separates the part's headers from its
		// bytes.
		out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
		InputStream in = new FileInputStream(file);
		copy(in, out);
		in.close();
		// The boundary followed by "--" closes the whole body.
		out.writeBytes(LINE_END + "--" + boundary + "--" + LINE_END);
		out.close();

		// Asking for the status sends the request, and a non-200 reply throws before its body is
		// read.
		int status = conn.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			throw new IOException("upload failed: HTTP " + status);
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		InputStream replyIn = conn.getInputStream();
		copy(replyIn, reply);
		replyIn.close();
		return reply.toString("UTF-8");
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
	}
}
