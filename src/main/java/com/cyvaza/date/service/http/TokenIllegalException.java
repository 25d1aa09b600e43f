/*
 * Checked exception type with no members beyond those inherited from Exception.
 */
package com.cyvaza.date.service.http;

public class TokenIllegalException extends Exception {

	private static final long serialVersionUID = -6917223167214321345L;

}
