/*
 * Broadcast receiver that, for each intent, asks the package manager for every receiver in this
 * package registered for the same action. It then builds each one by reflection and calls its
 * onReceive with the same context and intent.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.rallator.trotpick.service.InstallReferrerReceiver;

/** Hands the install referrer broadcast on to the app's other receivers of its action. */
public final class InstallReferrerForwarder extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent query = new Intent(intent.getAction()).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(query, 0)) {
            String name = info.activityInfo.name;
            // Skipping this class stops endless recursion into itself; the InstallReferrerReceiver
            // class is skipped as well.
            if (name.equals(InstallReferrerReceiver.class.getName()) || name.equals(getClass().getName()))
                continue;
            // A receiver that fails to load or construct is logged and the rest still run.
            try {
                ((BroadcastReceiver) Class.forName(name, true, context.getClassLoader())
                        .getDeclaredConstructor().newInstance()).onReceive(context, intent);
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        }
    }
}
