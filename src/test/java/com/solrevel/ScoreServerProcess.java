package com.solrevel;

import com.solrevel.IO.HttpFileUploader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The score server's stand-in (stubs/server/ScoreServer.java) run as a process on a free loopback
 * port; the app is pointed at it by the marbles.server property.
 */
public class ScoreServerProcess implements AutoCloseable {
	final Process process;
	public final String url;

	public ScoreServerProcess() throws IOException {
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/ScoreServer.java", "0")
				.redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		url = line.substring(line.indexOf("http://"));
		System.setProperty("marbles.server", url);
	}

	/** Sends a request as the app does and returns the reader with the answer. */
	public HttpFileUploader.WebReader post(String fields) {
		return new HttpFileUploader(null, url, "", "").MultiPost(fields);
	}

	public void close() {
		process.destroy();
		System.clearProperty("marbles.server");
	}
}
