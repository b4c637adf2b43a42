package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;

/**
 * Small helpers for log lines, URLs and resources looked up by name in the host package.
 */
public class TextResourceUtil {

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static void logJoined(String prefix, String value, String tag) {
        Log.d(tag, prefix + value);
    }

    public static View findView(Context context, Resources resources, String name, String type, View root) {
        return root.findViewById(resources.getIdentifier(name, type, context.getPackageName()));
    }

    public static View resolveView(Context context, Resources resources, String name, String type, View root) {
        return findView(context, resources, name, type, root);
    }

    public static String getString(Context context, Resources resources, String name, String type, Context target) {
        return target.getString(resources.getIdentifier(name, type, context.getPackageName()));
    }

    public static String resolveResource(Context context, Resources resources, String name, String type, Context target) {
        return getString(context, resources, name, type, target);
    }
}
