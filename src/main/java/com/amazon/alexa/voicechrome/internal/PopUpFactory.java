/*
 * Builds a PopupWindow that holds the given visuals view and fills its parent in both width and
 * height.
 */
package com.amazon.alexa.voicechrome.internal;

import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.amazon.alexa.voicechrome.VoiceChromeVisuals;

public class PopUpFactory {

    public PopupWindow create(VoiceChromeVisuals view) {

        return new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
