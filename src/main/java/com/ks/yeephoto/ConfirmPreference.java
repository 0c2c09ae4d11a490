/*
 * Dialog preference that, when closed with the positive button, runs a subclass-supplied
 * confirmAction on a new thread.
 */
package com.ks.yeephoto;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class ConfirmPreference extends DialogPreference
{

    /**
     * Null unless a subclass sets it; a null action makes confirming do nothing.
     */
    protected Runnable confirmAction;

    public ConfirmPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);
    }

    public ConfirmPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult)
    {
        super.onDialogClosed(positiveResult);
        if (positiveResult && confirmAction != null)
        {
            // Runs off the main thread, so the action must not touch views directly.
            new Thread(confirmAction).start();
        }
    }
}
