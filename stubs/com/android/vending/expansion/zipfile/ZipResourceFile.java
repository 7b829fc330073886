/*
 * Stand-in for the Zip File library of Google's APK Expansion package, which no registry serves:
 * lists the entries of a zip file, read with java.util.zip.
 */
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
	/** One entry of the zip; nothing here reads more of it than that it is there. */
	public static final class ZipEntryRO {
	}

	private final List<ZipEntryRO> mEntries = new ArrayList<ZipEntryRO>();

	public ZipResourceFile(String zipFileName) throws IOException {
		try (ZipFile zip = new ZipFile(zipFileName)) {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); e.nextElement()) {
				mEntries.add(new ZipEntryRO());
			}
		}
	}

	public ZipEntryRO[] getAllEntries() {
		return mEntries.toArray(new ZipEntryRO[0]);
	}
}
