/*
 * Empty package-private class with no members or behavior.
 */
package com.cyvaza.date.activity.photoalbum.adapter;

class AdapterStub {
}
