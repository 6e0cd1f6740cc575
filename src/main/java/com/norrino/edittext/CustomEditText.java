package com.norrino.edittext;

import android.content.Context;
import android.widget.EditText;

/**
 * The native field that EditTextPlugin lays over the Unity view.
 */
public class CustomEditText extends EditText {

    /**
     * Only this constructor exists, so the field cannot be inflated from XML.
     */
    public CustomEditText(Context context)
    {
        super(context);
    }

}
