// Stand-in for the offer-wall SDK's missing com.renvelix.util.ResourceUtil: the same lookup as
// ResourceUtils under another name.
package com.renvelix.util;

public class ResourceUtil {

    public static int getResId(String packageName, String type, String name) {
        return ResourceUtils.getResourceId(packageName, type, name);
    }
}
