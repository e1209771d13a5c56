/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanlavo.momo.utils;

public class ImageCheck {
}
