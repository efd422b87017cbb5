// Stand-in for the offer-wall SDK's missing com.renvelix.a.ResourceUtil: the same lookup as
// com.renvelix.util.ResourceUtils under another name.
package com.renvelix.a;

import com.renvelix.util.ResourceUtils;

public class ResourceUtil {

    public static int getResourceId(String packageName, String type, String name) {
        return ResourceUtils.getResourceId(packageName, type, name);
    }
}
