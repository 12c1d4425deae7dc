/*
 * Stand-in for the Facebook Android SDK's profile tracker, written for this app from its calls.
 * It is NOT the real Facebook library. The app only declares a field of this type and never
 * uses it, so the type has no members.
 */
package com.facebook;

public abstract class ProfileTracker {
}
