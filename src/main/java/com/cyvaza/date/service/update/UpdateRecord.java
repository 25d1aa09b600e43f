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
	 * Versions are compared as floats, so "1.10" parses as 1.1 and ranks below "1.9". A
	 * non-numeric string throws NumberFormatException.
	 */
	protected boolean isNewerVersion(String other, String current) {
		float otherVer = Float.valueOf(other);
		float currentVer = Float.valueOf(current);
		return currentVer > otherVer;
	}

	public String getFileName() {
		return CommonUtils2.getUrlFileName(url);
	}

	/**
	 * True only when this record's version is strictly greater than the other's.
	 */
	public boolean isNewerThen(UpdateRecord other) {
		return isNewerVersion(other.ver, ver);
	}
}
