/*
 * Listener contract whose single abstract method handles an action on the main thread, while the
 * default onAction accepts calls from any thread and routes them there.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/** Receives RallaTorWebView events and JS bridge actions. */
public interface WebActionListener {
    boolean onRallaTorWebAction(int actionId, String data, Object extra);

    /** The JS bridge's entry: it runs on the WebView's JavaScript thread, so it hops to the main thread. */
    default void onAction(int actionId, String data, Object extra) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onRallaTorWebAction(actionId, data, extra);
        } else {
            // A posted action runs later, after onAction has returned, and in both branches the
            // boolean result of onRallaTorWebAction is discarded.
            new Handler(Looper.getMainLooper()).post(() -> onRallaTorWebAction(actionId, data, extra));
        }
    }
}
