package com.welvitix;

/** A socket may be connected in various ways.
 *  Prefix simply says how connection is established.
 *
 */
public enum Protocol {
	/** Simple HTTP server */
	HTTP("http://"),
	/** Connect directly to server with ssh as exec server that runs command given in url */
	SSH("ssh://"),
	/** Socket that communicates with local queue client */
	QUEUE("queue://"),
	/** Socket that connects to queue filesystem on network, allowing strict queue synchronization */
	STRICTQUEUE("strictqueue://"),
	/** Socket that tunnels to queue filesystem on network, allowing strict queue synchronization */
	PLGRID("plgrid://"),
	;
	private String prefix;
	private Protocol(String prefix) {
		this.prefix = prefix;
	}
	public String getPrefix() {
		return prefix;
	}
	/**
	 * Returns null for an unknown prefix. The match is exact and case-sensitive and includes the
	 * "://".
	 */
	public static Protocol forPrefix(String prefix){
		for(Protocol value : values()){
			if(value.prefix.equals(prefix)){
				return value;
			}
		}
		return null;
	}
	public boolean isQueueBased() {
		// QUEUE, STRICTQUEUE and PLGRID are queue-based. HTTP and SSH are not.
		return this == QUEUE || this == STRICTQUEUE || this == PLGRID;
	}
}
