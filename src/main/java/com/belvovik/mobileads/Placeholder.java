/*
 * Declares an empty final class that has no fields or methods.
 */
package com.belvovik.mobileads;

public final class Placeholder { }
