/*
 * A page's bridgeAction showChargeOffer opens an OfferwallDialog on MainActivity. Each button
 * closes it and hands the stored memberid to one offerwall SDK. A second showChargeOffer replaces
 * a chooser that is still open with a new dialog. IgawAdpopcorn and EltetecOfferwall get the id
 * URL-encoded and TnkSession gets it raw; only the Eltetec choice starts an activity.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.eltetec.offerwall.EltetecOfferwall;
import com.eltetec.offerwall.ui.EltetecOfferwallActivity;
import com.igaworks.adpopcorn.IgawAdpopcorn;
import com.rallator.trotpick.R;
import com.rallator.trotpick.view.activity.MainActivity;
import com.rallator.trotpick.widget.webview.RallaTorWebView;
import com.tnkfactory.ad.TnkSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OfferwallChooserTest {

    @After public void tearDown() { org.koin.core.context.GlobalContext.INSTANCE.stopKoin(); }

    private Dialog showChargeOffer(JavascriptBridge bridge) throws Exception {
        // param is itself JSON, carried as an escaped string inside the action object.
        bridge.bridgeAction("{\"action\":\"showChargeOffer\",\"param\":\"{}\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be the chooser, and still on screen.
        assertTrue(dialog instanceof OfferwallDialog && dialog.isShowing());
        return dialog;
    }

    private void choose(Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Every choice closes the chooser.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pageOpensChooserAndEachButtonHandsMemberIdToItsOfferwall() throws Exception {
        launcher.AppLauncher.createProviders();
        // Space and @ make the encoding visible: "kim lee@1" becomes "kim+lee%401", with the space
        // as + and @ as %40.
        RuntimeEnvironment.getApplication().getSharedPreferences("trotpick_pref", Context.MODE_PRIVATE)
                .edit().putString("memberid", "kim lee@1").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work posted during setup finish before the bridge is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RallaTorWebView web = activity.findViewById(R.id.webview_view_web);
        JavascriptBridge bridge = (JavascriptBridge) shadowOf(web).getJavascriptInterface("trotpick_bridge");

        Dialog first = showChargeOffer(bridge);
        Dialog second = showChargeOffer(bridge);
        // Each call builds a new dialog and closes the one before it.
        assertNotSame(first, second);
        assertFalse(first.isShowing());

        choose(second, R.id.dialog_offerwall_btn_adpopcorn);
        assertEquals("kim+lee%401", IgawAdpopcorn.userId);
        // The listener is set along with the user id.
        assertTrue(IgawAdpopcorn.eventListener instanceof AdpopcornEventListener);

        choose(showChargeOffer(bridge), R.id.dialog_offerwall_btn_eltetec);
        assertEquals("kim+lee%401", EltetecOfferwall.getInstance().getUserInfo().getUserId());
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The Eltetec choice opens the SDK's own activity from this activity.
        assertEquals(EltetecOfferwallActivity.class.getName(), started.getComponent().getClassName());

        choose(showChargeOffer(bridge), R.id.dialog_offerwall_btn_tnk);
        assertEquals("kim lee@1", TnkSession.userName);
        // The Tnk choice starts no activity here.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
