/*
 * Serializable description of a downloadable update: its URL, file length and version string, with
 * a part-by-part numeric version comparison.
 */
package com.cyvaza.date.service.update;

import com.cyvaza.date.utils.CommonUtils2;

import java.io.Serializable;
import java.net.URL;

public class UpdateRecord implements Serializable {

	private static final long serialVersionUID = -3116270471753778060L;

	public URL url;

	public long fileLength;

	public String ver;

	/**
	 * Versions are compared part by part as numbers, so "1.10" ranks above "1.9". A
	 * non-numeric part throws NumberFormatException.
	 */
	protected boolean isNewerVersion(String other, String current) {
		String[] otherParts = other.trim().split("\\.");
		String[] currentParts = current.trim().split("\\.");
		for (int i = 0; i < Math.max(otherParts.length, currentParts.length); i++) {
			// Missing or blank parts count as 0, so "1.2" equals "1.2.0" and "1..3" reads as
			// 1.0.3.
			long otherVer = i < otherParts.length && !otherParts[i].trim().isEmpty() ? Long.parseLong(otherParts[i].trim()) : 0;
			long currentVer = i < currentParts.length && !currentParts[i].trim().isEmpty() ? Long.parseLong(currentParts[i].trim()) : 0;
			if (currentVer != otherVer) {
				// The first differing part decides: current "2.0.1" against other "2.0" differs at
				// the third part, and 1 > 0 gives true.
				return currentVer > otherVer;
			}
		}
		// Equal versions are not newer.
		return false;
	}

	public String getFileName() {
		return CommonUtils2.getUrlFileName(url);
	}

	/**
	 * True only when this record's ver is strictly greater than other's; a null ver on either side
	 * throws NullPointerException in trim.
	 */
	public boolean isNewerThen(UpdateRecord other) {
		return isNewerVersion(other.ver, ver);
	}
}
