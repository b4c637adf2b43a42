/*
 * Robolectric tests of the point-charge screen that ChargePresenter builds inside a bare Activity,
 * talking to the in-process BackendServer with the charge and offers handlers registered. setUp
 * seeds the balance and waits until it is shown, so tests start with user info loaded, except the
 * one that rebuilds the screen on purpose. charge() drives the two-step confirmation and returns
 * any toast, and history() follows a history button into its activity and reads the single entry.
 */
package com.eltetec.offerwall;

import static com.eltetec.offerwall.MiniOfferwallTest.USER;
import static com.eltetec.offerwall.MiniOfferwallTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.ChargeServer;
import backend.OffersServer;
import com.eltetec.offerwall.ui.charge.ChargePresenter;
import com.eltetec.offerwall.ui.history.EltetecHistoryActivity;
import com.rallator.trotpick.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A host app's plain Activity places the T-money charge screen: ChargePresenter.createView(). */
@RunWith(RobolectricTestRunner.class)
public class ChargeScreenTest {
    private Activity activity;
    private View view;

    @Before public void setUp() throws Exception {
        BackendServer.start();
        ChargeServer.register();
        // 5000 points: above the 1500 charge, below the rejected 5100, and exactly the 5000 charge
        // that empties the balance.
        OffersServer.user(USER).points = 5000;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EltetecOfferwall.getInstance().init(activity, MiniOfferwallTest.KEY, USER);
        activity.setContentView(view = new ChargePresenter(activity, EltetecOfferwall.getInstance().getUserInfo()).createView());
        // The total is filled in asynchronously; await idles the main looper for up to about ten
        // seconds until it reads the seeded balance.
        await(() -> text(R.id.text_eltetec_charge_total_point).equals("5,000P"));
    }

    /**
     * Stopping the server and the global Koin context keeps state from carrying into the next
     * test's init.
     */
    @After public void tearDown() { BackendServer.stop(); org.koin.core.context.GlobalContext.INSTANCE.stopKoin(); }

    private String text(int id) { return ((TextView) view.findViewById(id)).getText().toString(); }

    /** Types the amount, confirms it on the screen and in the popup; returns the toast shown, if any. */
    private String charge(String amount) {
        // Resetting first means a null result says this charge showed no toast, not that an older
        // toast was missed.
        ShadowToast.reset();
        ((EditText) view.findViewById(R.id.edit_eltetec_charge)).setText(amount);
        // Advances the paused main looper one second so tasks delayed by typing run before the
        // confirm click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.findViewById(R.id.text_eltetec_charge_confirm).performClick();
        // The popup reuses the confirm view id, so this second click is the actual approval.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_eltetec_charge_confirm).performClick();
        // Runs the callbacks queued on the main thread before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Checks that the started intent targets the history activity, builds it from that intent and
     * waits for its list adapter; exactly one entry is required, and its text is returned.
     */
    private String history(int button) throws InterruptedException {
        view.findViewById(button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EltetecHistoryActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(EltetecHistoryActivity.class, intent).setup().get();
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        await(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        return list.getAdapter().getItem(0).toString();
    }

    @Test
    public void showsPointsPreviewsTheAmountChargesOpensTheBarcodeAndHistories() throws Exception {
        assertEquals(USER + " 님", text(R.id.text_eltetec_charge_id));
        assertEquals("사용 0P / 보유 5,000P", text(R.id.text_eltetec_charge_point));
        assertFalse(text(R.id.text_eltetec_charge_warning1).isEmpty());
        ((EditText) view.findViewById(R.id.edit_eltetec_charge)).setText("1500");
        // The point line previews the typed amount against the balance at once, without
        // confirming: 1,500 of 5,000.
        assertEquals("사용 1,500P / 보유 5,000P", text(R.id.text_eltetec_charge_point));

        // A null toast means the charge was accepted; the barcode page then opens as an
        // ACTION_VIEW intent once the server answers.
        assertNull(charge("1500"));
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent barcode = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, barcode.getAction());
        assertTrue(barcode.getDataString().startsWith("https://api.offers.example/barcode/"));
        // After the charge: 5,000 − 1,500 = 3,500 on screen and on the server, with the used
        // figure and the field reset.
        assertEquals("사용 0P / 보유 3,500P", text(R.id.text_eltetec_charge_point));
        assertEquals("", text(R.id.edit_eltetec_charge));
        assertEquals(3500, OffersServer.user(USER).points);

        // The same charge appears as a debit in the point history and as a positive amount in the
        // charge history.
        assertTrue(history(R.id.text_eltetec_point_history).endsWith("T-money 충전  -1500"));
        assertTrue(history(R.id.text_eltetec_charge_history).endsWith("T-money 충전  1500"));
    }

    @Test
    public void amountsUnder1000NotInHundredsOver90000OrOverTheBalanceAreRejected() throws Exception {
        // Each rule has its own message: empty input, 900 under the 1000 minimum, 1550 not a
        // multiple of 100, and 5100 above the 5000 balance.
        assertEquals(activity.getString(R.string.eltetec_offerwall_tmonet_charge_invalide_point_error), charge(""));
        assertEquals(activity.getString(R.string.eltetec_offerwall_tmonet_charge_minimum_error), charge("900"));
        assertEquals(activity.getString(R.string.eltetec_offerwall_tmonet_charge_invalide_unit), charge("1550"));
        assertEquals(activity.getString(R.string.eltetec_offerwall_tmonet_charge_point_over), charge("5100"));
        ((EditText) view.findViewById(R.id.edit_eltetec_charge)).setText("90100");
        // 90100 is refused while typing: the toast shows and the field is cleared with no confirm
        // click.
        assertEquals(activity.getString(R.string.eltetec_offerwall_tmonet_charge_maximum_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.edit_eltetec_charge));
        // 5000 equals the balance and is accepted; the server balance reaches 0 only after the
        // request completes, hence the wait.
        assertNull(charge("5000"));
        await(() -> OffersServer.user(USER).points == 0);
    }

    @Test
    public void confirmingBeforeTheUserInfoArrivesIsRejected() {
        activity.setContentView(view = new ChargePresenter(activity, EltetecOfferwall.getInstance().getUserInfo()).createView());
        ((EditText) view.findViewById(R.id.edit_eltetec_charge)).setText("1500");
        view.findViewById(R.id.text_eltetec_charge_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_eltetec_charge_confirm).performClick(); // the looper has not run: no user info yet
        // The charge is refused with the over-balance message even though 1500 is under the seeded
        // 5000.
        assertEquals(activity.getString(R.string.eltetec_offerwall_tmonet_charge_point_over), ShadowToast.getTextOfLatestToast());
    }
}
