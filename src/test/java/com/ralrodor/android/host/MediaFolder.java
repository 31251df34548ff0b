package com.ralrodor.android.host;

import java.io.IOException;

import mediaserver.MediaServer;

import org.junit.rules.TemporaryFolder;

/** A test's own folder, served by the media server stand-in while the test runs. */
public class MediaFolder extends TemporaryFolder {

	private MediaServer server;

	@Override
	protected void before() throws Throwable {
		super.before();
		server = new MediaServer(getRoot());
		server.start();
	}

	@Override
	protected void after() {
		server.stop();
		super.after();
	}

	/** Serves content for the url http://HOST/PATH?QUERY. */
	public void put(String url, String content) throws IOException {
		AppHost.put(getRoot(), url, content);
	}

	public void put(String url, byte[] content) throws IOException {
		AppHost.put(getRoot(), url, content);
	}
}
