/*
 * An empty class with no members, state or behavior.
 */
package com.calberio.paperboy.utils;

public class PrintUtils {
}
