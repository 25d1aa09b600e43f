/*
 * Declares an empty package-private class with no members.
 */
package com.cyvaza.date.chat.adapter;

class EmptyPlaceholder {}
