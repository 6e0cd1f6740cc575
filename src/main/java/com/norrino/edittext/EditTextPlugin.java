/*
 * Places a single-line Android text field over the Unity player's activity so that Unity code can
 * drive native text input. Init builds the field on the UI thread and connects its editor-action,
 * text-change and focus listeners to the supplied callback. It then adds the field to a
 * full-screen FrameLayout that is held in a static field and shared by all instances. Every setter
 * posts its change through runOnUiThread, so the runnable posted by Init must already have run, or
 * mEditText is still null. GetText and the selection getters read the field directly on the
 * calling thread.
 */
package com.norrino.edittext;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class EditTextPlugin {

    /**
     * SetReturnKeyType indexes this enum by its int argument, so the order of the constants is the
     * mapping: 0 Search, 1 Send, 2 Done, 3 Go.
     */
    private enum ReturnButtonType
    {
        Search,
        Send,
        Done,
        Go
    }

    /**
     * The one field owned by this instance; it is assigned inside the runnable posted by Init and
     * set back to null by Destroy.
     */
    private CustomEditText mEditText;
    /**
     * Static, so every instance adds its field to the same container; the first Init creates it
     * and attaches it to the activity, and Destroy never removes it.
     */
    private static FrameLayout layout;

    /**
     * Returns at once; the field exists only after the posted runnable has run on the UI thread.
     */
    public void Init(EditTextPluginCallback callback)
    {
        final Activity activity = UnityPlayer.currentActivity;

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mEditText = new CustomEditText(activity);
                mEditText.setBackgroundColor(Color.TRANSPARENT);
                mEditText.setTextColor(Color.BLACK);
                // The field stays hidden until SetVisibility(true).
                mEditText.setVisibility(View.GONE);
                mEditText.setFocusable(true);
                mEditText.setFocusableInTouchMode(true);
                mEditText.setPadding(1,0,1,0);
                mEditText.setSingleLine();
                mEditText.setGravity(Gravity.CENTER_VERTICAL);
                // The Search return key and no full-screen extract editor are the defaults;
                // SetReturnKeyType later replaces both flags together.
                mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);

                mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() 
                {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
                    {
                        // These four actions are the only ones SetReturnKeyType can select, and
                        // each is reported as a return; returning true consumes it, while any
                        // other action returns false and gets default handling.
                        if (actionId == EditorInfo.IME_ACTION_GO ||
                            actionId == EditorInfo.IME_ACTION_DONE || 
                            actionId == EditorInfo.IME_ACTION_SEND ||
                            actionId == EditorInfo.IME_ACTION_SEARCH) {
                            callback.onReturn();
                            return true;
                        }
                        return false;
                    }
                });

                mEditText.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) 
                    {
                        // Runs on every change, including SetText, and passes the whole current
                        // text rather than only the changed range.
                        callback.onTextChanged(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) 
                    {

                    }

                    @Override
                    public void beforeTextChanged (CharSequence s, int start, int count, int after) 
                    {
                        
                    }
                });

                mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
                {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        callback.onFocusChanged(hasFocus);
                    }
                });

                // Later Init calls, from this instance or another, reuse the existing container.
                if(layout == null) {
                    layout = new FrameLayout(activity);
                    activity.addContentView(layout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                    layout.setFocusable(true);
                    layout.setFocusableInTouchMode(true);
                }

                // The field fills the whole container until SetMargins insets it.
                layout.addView(mEditText,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,Gravity.NO_GRAVITY));
            }
        });
    }

    /**
     * Removes only this instance's field and leaves the shared layout attached; once mEditText is
     * null, further calls do nothing.
     */
    public void Destroy()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(mEditText != null) {
                    layout.removeView(mEditText); 
                    mEditText = null;
                }
            }
        });
    }

    public void SetMargins(final int left, final int top, final int right, final int bottom)
    {
        // Margins inset the field from the full-size container; for example, 20, 100, 20, 900 on a
        // 1080x1920 layout leaves a field 1040 wide and 920 tall.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,Gravity.NO_GRAVITY);
        params.setMargins(left,top,right,bottom);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() 
            {
                mEditText.setLayoutParams(params);
            }
        });
    }

    public void SetTextSize(final float size)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() 
            {
                // The one-argument setTextSize treats the value as scaled pixels (sp).
                mEditText.setTextSize(size);
            }
        });
    }

    public void SetFont(final String fontName, final boolean bold)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() 
            {
                // The family is looked up by name, and the bold flag picks between the bold and
                // normal styles.
                Typeface t = Typeface.create(fontName,bold ? Typeface.BOLD : Typeface.NORMAL);
                mEditText.setTypeface(t);
            }
        });
    }

    public void SetBold(final boolean bold)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() 
            {
                // Keeps the current family, including one chosen by SetFont, and changes only its
                // style.
                Typeface t = mEditText.getTypeface();
                mEditText.setTypeface(Typeface.create(t, bold ? Typeface.BOLD : Typeface.NORMAL));
            }
        });
    }

    public void SetColor(final float r, final float g, final float b, final float a)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() 
            {
                // Each component is a 0 to 1 float, scaled to 0 to 255 and truncated; for example,
                // r = 0.5 gives (int)127.5 = 127.
                mEditText.setTextColor(Color.argb((int)(a * 255),(int)(r * 255),(int)(g * 255),(int)(b * 255)));
            }
        });
    }

    public void SetVisibility(final boolean visibility)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The shared layout is enabled or disabled together with this field, so hiding one
                // instance also disables the container that other instances use.
                if(visibility == true) {
                    mEditText.setEnabled(true);
                    layout.setEnabled(true);
                    mEditText.setVisibility(View.VISIBLE);
                }
                else {
                    mEditText.setEnabled(false);
                    layout.setEnabled(false);
                    mEditText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reads on the calling thread without posting; returns null before Init's runnable has run or
     * after Destroy.
     */
    public String GetText()
    {
        if(mEditText == null) return null;
        return mEditText.getText().toString();
    }

    public void SetText(final String text)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() 
            {
                mEditText.setText(text);
                // Moves the cursor to the end; for "hello" the selection becomes 5.
                mEditText.setSelection(text.length());
            }
        });
    }

    public void SetText(final String text, final int selection)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() 
            {
                mEditText.setText(text);
                // selection must lie between 0 and text.length(); setSelection throws for an index
                // outside that range.
                mEditText.setSelection(selection);
            }
        });
    }

    /**
     * Like GetSelectionEnd, this reads on the calling thread and needs the field to exist.
     */
    public int GetSelectionStart()
    {
        return mEditText.getSelectionStart();
    }

    public int GetSelectionEnd()
    {
        return mEditText.getSelectionEnd();
    }

    public void SetReturnKeyType(final int type)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // For example, type 2 gives Done and IME_ACTION_DONE; any index outside 0 to 3
                // throws ArrayIndexOutOfBoundsException on the UI thread.
                ReturnButtonType returnType = ReturnButtonType.values()[type];
                int imeAction = EditorInfo.IME_ACTION_SEARCH;

                switch(returnType) {
                    case Go:
                        imeAction = EditorInfo.IME_ACTION_GO;
                        break;
                    case Done:
                        imeAction = EditorInfo.IME_ACTION_DONE;
                        break;
                    case Send:
                        imeAction = EditorInfo.IME_ACTION_SEND;
                        break;
                    case Search:
                        imeAction = EditorInfo.IME_ACTION_SEARCH;
                        break;
                }
                // Keeps the no-extract flag while it replaces the action chosen by Init or by an
                // earlier call.
                mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | imeAction);
            }
        });
    }

    public void SetNumeric(final boolean numeric)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Replaces the whole input type, switching between a number keyboard and a plain
                // text keyboard.
                mEditText.setInputType(numeric ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
            }
        });
    }

    /**
     * Posted to the UI thread because the focus and InputMethodManager calls below must run there.
     */
    public void TurnKeyboard(final boolean on)
    {
        final Activity unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (on)
                {
                    OpenKeyboard(unityActivity);
                } else
                {
                    CloseKeyboard(unityActivity);
                }
            }
        });
    }

    /**
     * Requests focus first so that the field is the focused view the keyboard is shown for.
     */
    void OpenKeyboard(Activity activity)
    {
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    void CloseKeyboard(Activity activity)
    {
        // Does nothing unless the field has focus.
        if(mEditText.hasFocus()) 
        {
            InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            // After this GONE then VISIBLE pair, the field is visible again, even if it was hidden
            // before.
            mEditText.setVisibility(View.GONE);
            mEditText.setVisibility(View.VISIBLE);
        }
    }

}
