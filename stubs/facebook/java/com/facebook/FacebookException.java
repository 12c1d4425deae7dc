/*
 * Stand-in for the Facebook Android SDK's exception type, written for this app from its calls.
 * It is NOT the real Facebook library. The stand-in never raises it.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
