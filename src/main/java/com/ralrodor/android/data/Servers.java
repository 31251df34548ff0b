package com.ralrodor.android.data;

/**
 * The media servers in order; a server marked bad hands over to the next one, round the list.
 */
public class Servers {
	
	private final String[] servers;
	private int current = 0;
	
	public Servers(String[] servers) {
		this.servers = servers;
	}
	
	public synchronized String getServer() {
		return servers[current];
	}
	
	public synchronized void markAsBad() {
		current = (current + 1) % servers.length;
	}
	
	public int getSize() {
		return servers.length;
	}

}
