/*
 * The class body declares no fields or methods.
 */
package com.welvitro.virtserver.security;

public class SecurityConstants {
}
