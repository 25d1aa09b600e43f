/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.cyvaza.date.utils;

class DirectionSwitchMap {
}
