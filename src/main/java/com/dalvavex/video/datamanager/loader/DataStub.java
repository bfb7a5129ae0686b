/*
 * Declares a public class that has no fields or methods.
 */
package com.dalvavex.video.datamanager.loader;

public class DataStub {
}
