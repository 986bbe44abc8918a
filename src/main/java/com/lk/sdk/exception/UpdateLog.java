/*
 * Sends one HTTP POST whose multipart/form-data body is written by hand. Each params entry becomes
 * a text part, the file follows as a part named "file" with octet-stream type, and a closing
 * boundary ends the body. Only the status code comes back, wrapped in Response.
 */
package com.lk.sdk.exception;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

// posts a log file as multipart/form-data
public class UpdateLog {
	public static class Response {
		public int statusCode;
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	public static Response uploadFile(String url, Map<String, String> params, String fileName, File file) throws IOException {
		// Each part starts with "--" plus this boundary, and the body ends with the boundary plus
		// "--", as multipart/form-data requires.
		String boundary = "----lk" + System.currentTimeMillis();
		HttpURLConnection connect = (HttpURLConnection) new URL(url).openConnection();
		connect.setDoOutput(true);
		connect.setUseCaches(false);
		connect.setRequestMethod("POST");
		connect.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = connect.getOutputStream();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n");
		}
		write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n");
		FileInputStream in = new FileInputStream(file);
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1)
			out.write(buffer, 0, read);
		in.close();
		// The leading CRLF ends the file's bytes before the closing delimiter.
		write(out, "\r\n--" + boundary + "--\r\n");
		out.close();
		Response response = new Response();
		// Asking for the status after the body stream is closed sends the request and waits for
		// the reply; a 4xx or 5xx status is returned here, not thrown.
		response.statusCode = connect.getResponseCode();
		connect.disconnect();
		return response;
	}
}
