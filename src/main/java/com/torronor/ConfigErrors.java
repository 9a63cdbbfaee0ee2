/*
 * Turns a raw YAML parser error for one file into readable lines: a header, a few numbered lines
 * of the file around the failing line with a caret under the column, a fix hint and a reload
 * reminder. report takes the line and column from the error text, reads the file again itself, and
 * passes the bad line and all lines to fixHint. fixHint tries causes in a fixed order and returns
 * the first match: tabs anywhere in the file, then the shape of the value on the bad line, then
 * keywords in the error text, and finally general advice.
 */
package com.torronor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Explains YAML mistakes in plain language. It re-reads the bad line from the file and gives a
 * concrete fix suggestion based on what kind of mistake it is.
 */
final class ConfigErrors {

	/**
	 * Finds the "line N, column M" position in the parser message; group 1 is the line and group 2
	 * the column.
	 */
	private static final Pattern linePattern = Pattern.compile("line (\\d+), column (\\d+)");

	/** A friendly multi-line explanation for one broken file, with context lines + a suggested fix. */
	static List<String> report(String file, File src, String rawError) {
		List<String> out = new ArrayList<>();

		// Where is the problem?
		int line = -1;
		int col = -1;
		// line and col stay -1 when the error is null or has no position, which drops the line
		// number from the header and skips both the context block and the bad-line hint.
		if (rawError != null) {
			Matcher m = linePattern.matcher(rawError);
			while (m.find()) { // the last mention wins
				line = Integer.parseInt(m.group(1));
				col = Integer.parseInt(m.group(2));
			}
		}

		List<String> lines = List.of();
		try {
			// If the file can't be read, lines stays empty, so the context block is skipped and
			// fixHint only gets "" as the bad line.
			lines = Files.readAllLines(src.toPath(), StandardCharsets.UTF_8);
		} catch (Exception ignored) {
		}

		out.add("==== Mistake in " + file
				+ (line > 0 ? " on line " + line : "") + " - this file is NOT loaded (defaults are used) ====");

		// Show the bad line with a little context so it can be spotted right away.
		if (line > 0 && line <= lines.size()) {
			int from = Math.max(1, line - 2);
			int to = Math.min(lines.size(), line + 1);
			for (int ln = from; ln <= to; ln++) {
				String marker = ln == line ? " >> " : "    ";
				out.add(marker + ln + " | " + lines.get(ln - 1));
			}
			if (col > 0) {
				// The column is 1-based, so col - 1 spaces come before the caret, on top of
				// padding as wide as the " >> N | " marker, which grows with the digits of N.
				out.add("       " + " ".repeat(String.valueOf(line).length()) + " ".repeat(col - 1) + "^ here");
			}
		}

		// The bad line is passed only when line falls inside the file; otherwise "" makes every
		// value check in fixHint fail.
		out.add("How to fix: " + fixHint(rawError, line > 0 && line <= lines.size() ? lines.get(line - 1) : "",
				lines));
		out.add("Then run /btab reload. Or edit it in game with /torronor admin, which never makes this mistake.");
		return out;
	}

	private static String fixHint(String err, String badLine, List<String> lines) {
		// Lower-cased once so the keyword checks below ignore case; a null error becomes "", which
		// matches no keyword.
		String e = err == null ? "" : err.toLowerCase();

		// Whole-file scan first: a tab anywhere breaks the file.
		for (String l : lines) {
			if (l.contains("\t")) {
				return "the file has a TAB character. YAML only allows spaces - replace every tab with 2 spaces.";
			}
		}

		// Example: "  title: &bHello" trims to "title: &bHello", the value is "&bHello", and
		// because it starts with & the first hint suggests writing it in quotes.
		String value = valueAfterFirstColon(badLine.trim());
		boolean hasQuote = value.startsWith("\"") || value.startsWith("'");

		if (!value.isEmpty() && !hasQuote
				&& (value.startsWith("&") || value.startsWith("%") || value.startsWith("*")
						|| value.startsWith("{") || value.startsWith("[") || value.startsWith("@")
						|| value.startsWith("!"))) {
			return "a text that starts with " + value.charAt(0) + " must be inside quotes, like: \""
					+ value.replace("\"", "\\\"") + "\"";
		}
		// An odd number of quote characters means one is left open: "\"Hi" has one and is flagged,
		// while "\"Hi\"" has two and passes.
		if (!value.isEmpty() && value.startsWith("\"") && value.chars().filter(c -> c == '"').count() % 2 == 1) {
			return "a quote \" is opened but never closed on this line. Add \" at the end"
					+ " (and write \\\" for a quote inside the text).";
		}
		if (!value.isEmpty() && value.startsWith("'") && value.chars().filter(c -> c == '\'').count() % 2 == 1) {
			return "a quote ' is opened but never closed. Inside '...' write '' for one '.";
		}

		if (e.contains("mapping values are not allowed")) {
			return "a text has \": \" (colon + space) inside it - put the whole text in quotes \"...\".";
		}
		if (e.contains("expected <block end>") || e.contains("bad indentation") || e.contains("could not find expected ':'")) {
			return "the spaces at the start of the line don't line up with the lines above."
					+ " Every level is 2 spaces, and list items '- ' must line up.";
		}
		if (e.contains("duplicate key")) {
			return "the same name appears twice at the same level - rename or delete one of them.";
		}
		// The second test catches any message that mentions an alias, not only the undefined-alias
		// case.
		if (e.contains("found undefined alias") || e.contains("alias")) {
			return "a text starts with * or & without quotes - put it in quotes \"...\".";
		}
		return "check the marked line: put texts in quotes \"...\", use spaces (not tabs),"
				+ " and keep the indentation the same as the lines around it.";
	}

	/**
	 * Takes the text after the first ": ", or after a leading "- " list marker; "- *star" gives
	 * "*star", while "key:" or a bare word gives "".
	 */
	private static String valueAfterFirstColon(String trimmed) {
		if (trimmed.contains(": ")) {
			return trimmed.substring(trimmed.indexOf(": ") + 2).trim();
		}
		if (trimmed.startsWith("- ")) {
			return trimmed.substring(2).trim();
		}
		return "";
	}
}
