package com.sysaria.android;

/**
 * The title and message of a message box, handed to the UI thread.
 */
public class DialogMessage {
	public String title;
	public String message;

	public DialogMessage(String title, String message) {
		this.title = title;
		this.message = message;
	}
}
