package com.dalvavex.cloud;

/** The same as {@link com.dalvavex.config.CloudConfig}, under the name some callers use. */
public class CloudConfig extends com.dalvavex.config.CloudConfig {
}
