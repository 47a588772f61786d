/*
 * Declares an empty final class that holds no fields or methods.
 */
package com.talrotia.library.android.util;

public final class SpareUtil {}
