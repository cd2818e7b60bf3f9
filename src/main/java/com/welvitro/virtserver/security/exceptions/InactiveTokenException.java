/*
 * Checked exception for an inactive token that carries no message.
 */
package com.welvitro.virtserver.security.exceptions;

public class InactiveTokenException extends Exception {
}
