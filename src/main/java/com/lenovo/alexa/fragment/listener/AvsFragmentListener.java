/*
 * Callback interface through which a fragment reports that it has been closed.
 */
package com.lenovo.alexa.fragment.listener;

import com.lenovo.alexa.fragment.card.BaseFragment;

public interface AvsFragmentListener {
    void onFragmentClosed(BaseFragment fragment);
}
