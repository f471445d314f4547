/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.dorvatia.love.common.placeholder;

public class EmptyHolder {
}
