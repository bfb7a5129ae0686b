/*
 * Opens the search page's debug dialog by typing a debug code into the search box and checks its
 * two buttons. The negative "copy" button must put the log on the clipboard, show the copy-success
 * toast and close; the positive "close" button must only close. A second test checks that the
 * builder's positive text color is applied to the positive button.
 */
package com.zensato.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.dalvavex.video.R;
import com.dalvavex.video.VideoServerTest;
import com.dalvavex.video.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest extends VideoServerTest {
    private CommonDialog openDebugDialog(SearchActivity activity) {
        EditText edit = activity.findViewById(R.id.search_edit);
        // Clearing first makes each call a change from empty to the code, even when the box still
        // holds it from an earlier call.
        edit.setText("");
        edit.setText("#123456");
        // Runs the work the text change posted to the main looper, which is what shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The search page's debug dialog: "copy" copies the log and closes, "close" just closes. */
    @Test
    public void eachButtonRunsItsCallbackAndCloses() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        CommonDialog dialog = openDebugDialog(activity);
        Button copy = dialog.getNegativeButton();
        assertEquals(activity.getString(R.string.copy), copy.getText().toString());
        copy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied log must contain a "CHANNEL: " entry.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("CHANNEL: "));
        assertEquals(activity.getString(R.string.share_copy_success), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        dialog = openDebugDialog(activity);
        assertEquals(activity.getString(R.string.close), dialog.getPositiveButton().getText().toString());
        // The clipboard is emptied first, so it still being empty afterwards proves "close" copied
        // nothing.
        clipboard.setText("");
        dialog.getPositiveButton().performClick();
        assertFalse(dialog.isShowing());
        assertEquals("", clipboard.getText().toString());
    }

    /** A positive text color chosen on the builder is the positive button's color. */
    @Test
    public void positiveButtonTakesItsOwnColor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The color is set on the builder before create, and the created dialog's button must
        // carry it.
        CommonDialog dialog = new CommonDialog.Builder(activity).setPositiveText("确定").setPositiveTextColor(Color.RED).create();
        assertEquals(Color.RED, dialog.getPositiveButton().getCurrentTextColor());
    }
}
