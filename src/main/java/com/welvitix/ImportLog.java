/*
 * Gathers import messages in order, with synchronized adding so several workers can report into
 * one log, and can write them out one per line.
 */
package com.welvitix;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

public class ImportLog {
	
	private ArrayList<String> messages = new ArrayList<String>();
	
	public synchronized void addMessage(String message) {
		messages.add(message);
	}

	public synchronized void addMessages(ImportLog other) {
		messages.addAll(other.messages);
	}
	
	/**
	 * Returns the internal list itself, not a copy, and without taking the lock.
	 */
	public Iterable<String> getMessages() {
		return(messages);
	}
	
	public boolean isEmpty() {
		return(messages.size() == 0);
	}
	
	public void save(File location) throws IOException {
		// PrintWriter(File) creates or truncates the file, and try-with-resources closes it even
		// if writing throws.
		try(PrintWriter pw = new PrintWriter(location)) {
			for(String message : messages)
				pw.println(message);
		}
	}
	
}
