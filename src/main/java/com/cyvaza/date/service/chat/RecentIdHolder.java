/*
 * Holds one process-wide mutable list of Long ids in a static field, with no locking of its own.
 */
package com.cyvaza.date.service.chat;

import java.util.ArrayList;

public class RecentIdHolder {

    public static ArrayList<Long> recentIds = new ArrayList<Long>();

}
