// Stand-in for the Bukkit server API: chat colours, whose text is the colour code.
package org.bukkit;

public enum ChatColor {
	RED('c'), GOLD('6'), GREEN('a');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}

	/** The text as a person reads it, without colour codes. */
	public static String stripColor(String text) {
		return text.replaceAll("\u00a7.", "");
	}
}
