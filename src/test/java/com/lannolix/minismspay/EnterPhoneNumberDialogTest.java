/*
 * Shows EnterPhoneNumberDialog over a plain activity with a Handler that copies each message it
 * receives into told, then presses the dialog's buttons by position. The tests depend on that
 * layout: the input is the content root's second child and the button row its third, with confirm
 * first and cancel second. Both outcomes must close the dialog and send exactly one message whose
 * obj map carries the extras given at construction.
 */
package com.lannolix.minismspay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EnterPhoneNumberDialogTest {
    private final List<Message> told = new ArrayList<>();
    private final Map<String, String> extras = Map.of("order", "42");
    private EnterPhoneNumberDialog dialog;
    private EditText input;
    private LinearLayout buttons;

    @Before
    public void showDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A copy is kept because the looper recycles each Message once it has been handled.
        Handler caller = new Handler(Looper.getMainLooper(), m -> told.add(Message.obtain(m)));
        dialog = new EnterPhoneNumberDialog(activity, extras, caller);
        dialog.show();
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        input = (EditText) root.getChildAt(1);
        buttons = (LinearLayout) root.getChildAt(2);
    }

    /**
     * idle() lets the handler run; exactly one message with the expected what must arrive, and the
     * dialog must be gone.
     */
    private Map<?, ?> click(int button, int what) {
        buttons.getChildAt(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, told.size());
        assertEquals(what, told.get(0).what);
        assertFalse(dialog.isShowing());
        return (Map<?, ?>) told.get(0).obj;
    }

    @Test
    public void shortNumberIsRefusedThenElevenDigitsReachTheCallerWithExtras() {
        // Seven digits are refused: a toast is shown, the dialog stays open and nothing is sent.
        // Eleven digits are then accepted.
        input.setText("1380013");
        buttons.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入正确的11位手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(told.isEmpty());
        input.setText("13800138000");
        Map<?, ?> result = click(0, PhoneDialogHandler.WHAT_CONFIRM);
        assertEquals("13800138000", result.get(PhoneDialogHandler.KEY_PHONE_NUMBER));
        assertEquals(extras, result.get(PhoneDialogHandler.KEY_EXTRAS));
    }

    @Test
    public void cancelClosesAndTellsTheCallerWithExtras() {
        Map<?, ?> result = click(1, PhoneDialogHandler.WHAT_CANCEL);
        assertEquals(extras, result.get(PhoneDialogHandler.KEY_EXTRAS));
    }
}
