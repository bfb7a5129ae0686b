package com.dalvavex.common;

import com.dalvavex.appinfo.PackageUtils;

/** The same as {@link PackageUtils}, under the name some callers use. */
public class AppUtils extends PackageUtils {
}
