/*
 * Part of the stand-in for the app's server: reads a multipart/form-data body into a request's
 * fields and files.
 */
package com.galnorix.schoolink.server;

import java.nio.charset.StandardCharsets;

class Multipart {

	static void parse(byte[] body, String contentType, StubServer.Request into) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			String data = part.substring(headEnd + 4);
			if (data.endsWith("\r\n")) {
				data = data.substring(0, data.length() - 2);
			}
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!name.find()) {
				continue;
			}
			byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) {
				into.files.put(name.group(1), bytes);
			} else {
				into.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}
}
