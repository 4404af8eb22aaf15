/*
 * Drives the page keypad through the "MTranskey" JavaScript interface in three layouts chosen by
 * keyboardType. Fullview starts a keypad activity for result. Ctrlview fills the keypadContainer
 * view. With no layout given, the keypad appears as a dialog. The helpers find buttons by label,
 * click them and idle the main looper. typed pulls the text out of the script that the page is
 * told, reading it as a JSON string.
 */
package kr.or.peltalia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quarira.transkey.TransKeyActivity;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.Utils;

import org.json.JSONArray;
import org.json.JSONException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KeypadTest {
    static final String KEY = "keydata=00112233445566778899aabbccddeeff";

    static void setKey(MainActivity main, String data) {
        // The bridge is held only as an Object, so its setKey is called by reflection, with
        // checked failures rethrown unchecked.
        Object bridge = shadowOf(App.web(main)).getJavascriptInterface("MTranskey");
        try {
            bridge.getClass().getMethod("setKey", String.class).invoke(bridge, data);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        // Lets the work that setKey posted to the main looper run before the test inspects the
        // result.
        App.idle();
    }

    /**
     * Searches depth first in child order and returns the first button whose label matches, or
     * null. contentEquals is used because getText returns a CharSequence.
     */
    static Button key(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText()))
            return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = key(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    static void type(View keypad, String... keys) {
        for (String text : keys) {
            // A label with no button fails here with a NullPointerException.
            key(keypad, text).performClick();
            App.idle();
        }
    }

    static String loaded(MainActivity main) {
        return shadowOf(App.web(main)).getLastLoadedUrl();
    }

    // the typed text that the page is told, a JSON string
    static String typed(String script, String prefix) throws JSONException {
        assertTrue(script, script.startsWith(prefix + "(\""));
        // For example, inputValue("407123",'c','6'); yields "407123" between "inputValue(" and the
        // first ",'". Wrapped as ["407123"] and parsed, it becomes 407123 with any JSON escapes
        // undone.
        return new JSONArray("[" + script.substring(prefix.length() + 1, script.indexOf(",'")) + "]").getString(0);
    }

    @Test
    public void fullviewTypedTextComesBackDecrypted() throws Exception {
        MainActivity main = App.start();
        setKey(main, "keyboardType=fullview;keypadType=number;inputType=pass1;maxLength=6;" + KEY + ";inputTitle=PIN");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        TransKeyActivity keypad = Robolectric.buildActivity(TransKeyActivity.class, started.intent).setup().get();
        // Seven digits with maxLength=6: the seventh is refused with a toast, leaving 407123.
        type(keypad.getWindow().getDecorView(), "4", "0", "7", "1", "2", "3", "4");
        assertEquals("maxLengthMessage_test1212", ShadowToast.getTextOfLatestToast());
        type(keypad.getWindow().getDecorView(), "완료");

        main.onActivityResult(0, shadowOf(keypad).getResultCode(), shadowOf(keypad).getResultIntent());
        // The page receives the plain text, the cipher extra from the result and the length 6.
        assertEquals("inputValue(\"407123\",'" + shadowOf(keypad).getResultIntent().getStringExtra("mTK_cipherDataEx") + "','6');", App.told(main));

        setKey(main, "keyboardType=fullview;keypadType=alpha;inputTitle=;" + KEY);
        started = shadowOf(main).getNextStartedActivityForResult();
        keypad = Robolectric.buildActivity(TransKeyActivity.class, started.intent).setup().get();
        type(keypad.getWindow().getDecorView(), "a", "취소");
        // Cancel gives result code 0, RESULT_CANCELED.
        assertEquals(0, shadowOf(keypad).getResultCode());
        main.onActivityResult(0, 0, null);
        // After a cancel with no data, the test expects the previous value, 407123, to be told
        // again.
        assertEquals("407123", typed(App.told(main), "inputValue"));

        // a typed quote stays inside the page's string
        byte[] secureKey = Utils.hexToByteArray(KEY.substring("keydata=".length()));
        TransKeyCipher cipher = new TransKeyCipher("SEED");
        cipher.setSecureKey(secureKey);
        // Builds a result the way the keypad would: the typed bytes are encrypted with the same
        // key, and -1 is RESULT_OK. The quote and apostrophe must survive inside the page's
        // string.
        main.onActivityResult(0, -1, new Intent().putExtra("mTK_secureKey", secureKey)
                .putExtra("mTK_cipherDataEx", cipher.getEncryptCipherDataExWithPadding("it's\"".getBytes())).putExtra("mTK_dataLength", 5));
        App.idle();
        assertEquals("it's\"", typed(App.told(main), "inputValue"));
    }

    @Test
    public void ctrlviewTellsEachKeyThenTheTypedText() throws JSONException {
        MainActivity main = App.start();
        setKey(main, "keyboardType=ctrlview;keypadType=alpha;" + KEY);
        View container = main.findViewById(R.id.keypadContainer);

        type(container, "k");
        // Each key press reloads the page with only the running count, here 1.
        assertEquals("javascript:inputValue('','','1')", loaded(main));
        type(container, "r", "7");
        assertEquals("javascript:inputValue('','','3')", loaded(main));
        type(container, "완료");
        assertEquals("kr7", typed(App.told(main), "doneValue"));
        // Done empties the container.
        assertEquals(0, ((ViewGroup) container).getChildCount());
    }

    @Test
    public void dialogKeypadForNumberAndAlpha() throws JSONException {
        MainActivity main = App.start();
        setKey(main, "keypadType=number;" + KEY);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The number keypad has no letter keys.
        assertTrue(key(dialog.getWindow().getDecorView(), "a") == null);
        type(dialog.getWindow().getDecorView(), "1", "2", "완료");
        assertEquals("12", typed(App.told(main), "inputValue"));
        assertTrue(!dialog.isShowing());

        setKey(main, "keypadType=alpha;" + KEY);
        dialog = ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), "z", "x", "완료");
        assertEquals("zx", typed(App.told(main), "inputValue"));
    }
}
