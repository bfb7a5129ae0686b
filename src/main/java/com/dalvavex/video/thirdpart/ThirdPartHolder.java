/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalvavex.video.thirdpart;

public class ThirdPartHolder {
}
