package com.norrino.edittext;

/**
 * Events of the native field, sent back to the game; the game implements this with an
 * AndroidJavaProxy and hands it to EditTextPlugin.Init.
 */
public interface EditTextPluginCallback {

    /**
     * Also fired when the game sets the text through SetText.
     */
    void onTextChanged(String text);

    void onReturn();

    void onFocusChanged(boolean hasFocus);

}
