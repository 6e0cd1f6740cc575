/*
 * Checks the text-field plug-in through the callback it is given and the views it adds to the
 * activity. Each test makes a new plug-in and calls Init with a callback that records events as
 * strings. The helpers find the shared overlay as the only child of the content view, and the
 * newest field as the overlay's last child. A test that makes more plug-ins must therefore keep
 * hold of earlier fields itself.
 */
package com.norrino.edittext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditTextPluginTest {

    // The overlay is static in EditTextPlugin, so the tests keep one activity, as a Unity game does.
    private static Activity activity;

    private final List<String> events = new ArrayList<>();
    private final EditTextPlugin plugin = new EditTextPlugin();

    @Before
    public void init() {
        // Built once and kept, so every plug-in's field joins the same overlay and not one on a
        // fresh activity.
        if (activity == null) {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
        }
        UnityPlayer.currentActivity = activity;
        plugin.Init(new EditTextPluginCallback() {
            public void onTextChanged(String text) { events.add("text " + text); }
            public void onReturn() { events.add("return"); }
            public void onFocusChanged(boolean hasFocus) { events.add("focus " + hasFocus); }
        });
    }

    private ViewGroup overlay() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Asserts that all plug-ins share one overlay; a second overlay would make this fail.
        assertEquals(1, content.getChildCount());
        return (ViewGroup) content.getChildAt(0);
    }

    private CustomEditText field() {
        return (CustomEditText) overlay().getChildAt(overlay().getChildCount() - 1);
    }

    @Test
    public void fieldIsHiddenInTheSharedOverlayUntilShownAndGoneAfterDestroy() {
        // Captured before the second Init, after which field() returns the newer field.
        CustomEditText first = field();
        new EditTextPlugin().Init(null);
        assertSame(overlay(), first.getParent());
        assertEquals(View.GONE, first.getVisibility());

        plugin.SetVisibility(true);
        assertEquals(View.VISIBLE, first.getVisibility());
        // Showing and hiding switch the enabled state of both the field and the overlay, not only
        // visibility.
        assertTrue(first.isEnabled() && overlay().isEnabled());
        plugin.SetVisibility(false);
        assertEquals(View.GONE, first.getVisibility());
        assertFalse(first.isEnabled() || overlay().isEnabled());

        plugin.Destroy();
        assertNull(first.getParent());
        // After Destroy the field is out of the overlay and GetText gives null.
        assertNull(plugin.GetText());
    }

    @Test
    public void textReturnAndFocusReachTheGame() {
        plugin.SetVisibility(true);
        plugin.SetText("hi");
        TextView.OnEditorActionListener actions = shadowOf(field()).getOnEditorActionListener();
        for (int action : new int[] {EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_DONE,
                EditorInfo.IME_ACTION_SEND, EditorInfo.IME_ACTION_SEARCH}) {
            // Each of these four actions must be handled and report one return, giving four return
            // events; NEXT is left unhandled and reports nothing.
            assertTrue(actions.onEditorAction(field(), action, null));
        }
        assertFalse(actions.onEditorAction(field(), EditorInfo.IME_ACTION_NEXT, null));
        field().requestFocus();
        overlay().requestFocus();
        // SetText fires the text event first; focusing the field and then the overlay gives focus
        // true, then false.
        assertEquals(List.of("text hi", "return", "return", "return", "return", "focus true", "focus false"), events);
    }

    @Test
    public void marginsSizeFontAndColorApplyToTheField() {
        plugin.SetMargins(1, 2, 3, 4);
        plugin.SetTextSize(20);
        plugin.SetFont("serif", true);
        plugin.SetColor(1f, 0.5f, 0f, 1f);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) field().getLayoutParams();
        assertEquals(List.of(1, 2, 3, 4), List.of(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));
        // The size is in scaled pixels, so the field's pixel size is 20 times scaledDensity.
        assertEquals(20 * activity.getResources().getDisplayMetrics().scaledDensity, field().getTextSize(), 0.01f);
        assertEquals(Typeface.BOLD, field().getTypeface().getStyle());
        // Colour parts run from 0 to 1 and map onto 0..255; 0.5 gives 127, as the expected green
        // shows.
        assertEquals(Color.argb(255, 255, 127, 0), field().getCurrentTextColor());
        plugin.SetBold(false);
        assertEquals(Typeface.NORMAL, field().getTypeface().getStyle());
    }

    @Test
    public void textIsSetWithTheCursorAtTheEndOrTheGivenSelection() {
        plugin.SetText("hello");
        assertEquals("hello", plugin.GetText());
        // Without an index the cursor goes to the end, 5 for "hello"; with one, start and end both
        // sit at it.
        assertEquals(5, plugin.GetSelectionStart());
        assertEquals(5, plugin.GetSelectionEnd());
        plugin.SetText("world", 2);
        assertEquals("world", plugin.GetText());
        assertEquals(2, plugin.GetSelectionStart());
        assertEquals(2, plugin.GetSelectionEnd());
    }

    @Test
    public void returnKeyTypeAndNumericSetTheKeyboardKind() {
        int[] actions = {EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_SEND, EditorInfo.IME_ACTION_DONE,
            EditorInfo.IME_ACTION_GO};
        // Types 0 to 3 pick Search, Send, Done and Go, each with IME_FLAG_NO_EXTRACT_UI added.
        for (int type = 0; type < actions.length; type++) {
            plugin.SetReturnKeyType(type);
            assertEquals(EditorInfo.IME_FLAG_NO_EXTRACT_UI | actions[type], field().getImeOptions());
        }
        plugin.SetNumeric(true);
        assertEquals(InputType.TYPE_CLASS_NUMBER, field().getInputType());
        plugin.SetNumeric(false);
        assertEquals(InputType.TYPE_CLASS_TEXT, field().getInputType());
    }

    @Test
    public void keyboardOpensOnTheFieldAndClosesOnlyWhileItHasFocus() {
        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
        plugin.SetVisibility(true);
        plugin.TurnKeyboard(true);
        assertTrue(field().hasFocus());
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        overlay().requestFocus();
        // With focus elsewhere, turning the keyboard off leaves it up; only after the field takes
        // focus again does the next call close it, and the field stays visible.
        plugin.TurnKeyboard(false);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        plugin.TurnKeyboard(true);
        plugin.TurnKeyboard(false);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertEquals(View.VISIBLE, field().getVisibility());
    }
}
