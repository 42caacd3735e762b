/*
 * The constructor parses the whole file into an ordered map of sections, each an ordered key map.
 * save rewrites the file from that map alone, so comments, blank lines and lines without '=' are
 * gone after the next save. A repeated key takes the later value but keeps its first position.
 */
package com.calrarex.newinput;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * An ini file of [SECTION] blocks of key=value lines, kept in file order. Lines before the first
 * section go under "[<sectionless!>]", which is always the first section and is written without a
 * header. A missing file reads as empty.
 */
public class ConfigFile {
	private static final String SECTIONLESS = "[<sectionless!>]";

	/**
	 * Being a LinkedHashMap, a section keeps its keys in read-then-put order, and save writes them
	 * in that order.
	 */
	public static class ConfigSection extends LinkedHashMap<String, String> {
	}

	private final String mPath;
	private final LinkedHashMap<String, ConfigSection> mSections = new LinkedHashMap<String, ConfigSection>();

	public ConfigFile(String path) {
		mPath = path;
		// This section is put first so that save writes its headerless lines before any header.
		mSections.put(SECTIONLESS, new ConfigSection());
		String section = SECTIONLESS;
		try {
			BufferedReader in = new BufferedReader(new FileReader(path));
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				int eq = line.indexOf('=');
				// Headers are tested before '=', so "[a=b]" starts a section. The name is trimmed,
				// so "[ Video ]" becomes "Video".
				if (line.startsWith("[") && line.endsWith("]")) {
					section = line.substring(1, line.length() - 1).trim();
				} else if (eq > 0) {
					put(section, line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
			// If an IOException occurs partway through, the lines parsed before it are kept.
			in.close();
		} catch (IOException e) {
		}
	}

	public String get(String section, String key) {
		ConfigSection s = mSections.get(section);
		// Returns null when either the section or the key is absent.
		return s == null ? null : s.get(key);
	}

	public ConfigSection get(String section) {
		// Returns the live section map, so changes made to it are written by save.
		return mSections.get(section);
	}

	public Set<String> keySet() {
		return mSections.keySet();
	}

	public void put(String section, String key, String value) {
		ConfigSection s = mSections.get(section);
		if (s == null) {
			s = new ConfigSection();
			mSections.put(section, s);
		}
		s.put(key, value);
	}

	public void save() {
		try {
			FileWriter out = new FileWriter(mPath);
			for (String section : mSections.keySet()) {
				if (!section.equals(SECTIONLESS)) {
					out.write("[" + section + "]\n");
				}
				for (String key : mSections.get(section).keySet()) {
					out.write(key + "=" + mSections.get(section).get(key) + "\n");
				}
			}
			out.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Removes every section, including the headerless one, so a save straight after writes an
	 * empty file. A later put to "[<sectionless!>]" recreates that section at the end, and save
	 * still writes it without a header.
	 */
	public void clear() {
		mSections.clear();
	}
}
