/*
 * Returns a new random UUID on each call and keeps no state between calls.
 */
package com.cyvaza.date.utils;

import java.util.UUID;

/**
 * 生成请求用的唯一id
 */
public class UuidGenerator {

	public UUID generateId() {
		return UUID.randomUUID();
	}
}
