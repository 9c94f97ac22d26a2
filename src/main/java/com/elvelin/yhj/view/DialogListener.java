/*
 * Declares one callback that receives the DialogFragment it concerns.
 */
package com.elvelin.yhj.view;

import android.support.v4.app.DialogFragment;

public interface DialogListener {
    public void listener(DialogFragment dialog);
}
