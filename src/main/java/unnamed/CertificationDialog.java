/*
 * Shows a translucent, cancelable certification dialog filled from a CertificationInfo, and
 * reports the user's choices to a CertificationCallback. The constructor inflates the layout and
 * wires both buttons, so the views exist before any data arrives. setInfo must run before the
 * dialog is first shown, because onCreate reads info without a null check. onCreate fills the
 * week, nickname and pick count text, loads the photo asynchronously with Glide and stamps today's
 * date. The complete button passes the gallery flag, the optional band text and the layout view to
 * the callback.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.rallator.trotpick.R;
import com.rallator.trotpick.widget.PickCheckBox;
import com.rallator.trotpick.widget.PickEditText;
import com.rallator.trotpick.widget.PickTextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class CertificationDialog extends Dialog {
    /**
     * Null until it is assigned through setInfo or directly, and read only in onCreate.
     */
    public CertificationInfo info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 주차정보
        ((PickTextView) findViewById(R.id.dialog_certification_text_week)).setText(info.getData().getWeek());

        //이미지 정보
        RequestOptions options = new RequestOptions();
        options.centerCrop();
        options.dontAnimate();

        // Loads the image as a Bitmap with center crop and no animation. The result arrives later
        // on a callback, after onCreate has returned.
        Glide.with(getContext()).asBitmap()
                .load(info.getData().getPhotoUrl())
                .apply(options)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap loadedImage, Transition<? super Bitmap> transition) {
                        ArgChecks.checkNotNull(loadedImage, "resource");
                        // The bitmap is handed to PhotoBinder through post, so it runs on the
                        // image view's message queue. Any exception from the lookup or the post is
                        // printed and swallowed rather than escaping the Glide callback.
                        try {
                            ((ImageView) findViewById(R.id.dialog_certification_img_photo))
                                    .post(new PhotoBinder(CertificationDialog.this, loadedImage));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Left empty, so clearing the request changes no view.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });

        // 닉네임
        ((PickTextView) findViewById(R.id.dialog_certification_text_nickname)).setText(info.getData().getNickName());

        // 트로트픽수
        String pickcnt = getContext().getString(R.string.str_certification_pickcnt);
        // The resource string must hold two format specifiers, filled with picktrot and then
        // pickcnt. The result is parsed as HTML, so markup in the resource is rendered.
        pickcnt = String.format(pickcnt,
                info.getData().getPicktrot(),
                info.getData().getPickcnt());
        // Html.fromHtml with a mode flag exists only from API 24, so older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((PickTextView) findViewById(R.id.dialog_certification_text_pickcnt)).setText(Html.fromHtml(pickcnt, Html.FROM_HTML_MODE_LEGACY));
        } else {
            ((PickTextView) findViewById(R.id.dialog_certification_text_pickcnt)).setText(Html.fromHtml(pickcnt));
        }

        // 생성 일자
        String dateFormat = "yyyy년 MM월 dd일";
        // Formats the current device date in the default locale, not a date from info. The
        // pattern's non-Latin characters are copied literally.
        SimpleDateFormat sdfNow = new SimpleDateFormat(dateFormat);
        Date date = new Date();
        String time = sdfNow.format(date);
        ((PickTextView) findViewById(R.id.dialog_certification_text_date)).setText(time);
    }

    public CertificationDialog(Context context, CertificationCallback completeListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        ArgChecks.checkNotNull(context, "context");
        ArgChecks.checkNotNull(completeListener, "completeListener");

        // The layout is set here so that the findViewById calls below return inflated views.
        setContentView(R.layout.dialog_certification);
        // The back press cancels the dialog, but touches outside it do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        (findViewById(R.id.dialog_certification_btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dismiss();
            }
        });

        (findViewById(R.id.dialog_certification_btn_complete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Rect drawingRect = new Rect();
                (findViewById(R.id.dialog_certification_layout)).getDrawingRect(drawingRect);
                String band = null;
                // band stays null when the band box is unchecked, whatever the edit field holds.
                if (((PickCheckBox) findViewById(R.id.dialog_certification_chk_band)).isChecked()) {
                    band = ((PickEditText) findViewById(R.id.dialog_certification_edit)).getText().toString();
                }
                // The dialog is not dismissed here, so it stays open after the callback returns.
                completeListener.onResult(((PickCheckBox) findViewById(R.id.dialog_certification_chk_gallery)).isChecked(),
                        band,
                        findViewById(R.id.dialog_certification_layout));
            }
        });


    }

    public final void setInfo(CertificationInfo certificationInfo) {
        ArgChecks.checkNotNull(certificationInfo, "certificationInfo");
        this.info = certificationInfo;
    }


}
