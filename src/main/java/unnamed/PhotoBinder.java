/*
 * Runnable that sets the given bitmap on the dialog's photo view when run; since it touches a
 * view, it must run on the main thread.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.rallator.trotpick.R;

/** Puts the loaded photo into the certification dialog's image view. */
public final class PhotoBinder implements Runnable {
    private final Dialog dialog;
    private final Bitmap bitmap;

    public PhotoBinder(Dialog dialog, Bitmap bitmap) {
        this.dialog = dialog;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        ((ImageView) dialog.findViewById(R.id.dialog_certification_img_photo)).setImageBitmap(bitmap);
    }
}
