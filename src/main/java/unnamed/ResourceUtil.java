/*
 * Resolves a resource id at run time from its name and type in the given context's package, then
 * finds the view under root or reads the string through target.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * Looks up views and strings by resource name in the host package.
 */
public class ResourceUtil {

    public static View findView(Context context, Resources resources, String name, String type, View root) {
        return root.findViewById(resources.getIdentifier(name, type, context.getPackageName()));
    }

    public static String getString(Context context, Resources resources, String name, String type, Context target) {
        return target.getString(resources.getIdentifier(name, type, context.getPackageName()));
    }
}
