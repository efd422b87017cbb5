// Stand-in for the offer-wall SDK's missing com.renvelix.util.ResourceUtils: finds a resource id by
// package, type and name in that package's R class (0 when there is none).
package com.renvelix.util;

public class ResourceUtils {

    public static int getResourceId(String packageName, String type, String name) {
        try {
            return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }
}
