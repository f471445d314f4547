/*
 * Checked exception type that adds nothing to Exception.
 */
package com.dorvatia.love.core.network.exceptions;

public class FxNetErrorException extends Exception {
}
