/*
 * Holds the behaviour every card fragment shares: the card swallows clicks, status bar flags
 * change by theme, the card closes itself through a fragment transaction, and network images load
 * into ImageViews. Subclasses take new data through onDataChanged. They can opt out of the status
 * bar handling by returning false from isThemeLight, which both onViewCreated and onDestroyView
 * consult. Both image loaders put their requests on the fragment's own queue.
 */
package com.lenovo.alexa.fragment.card;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.lenovo.alexa.R;
import com.lenovo.alexa.fragment.listener.AvsFragmentListener;
import com.lenovo.alexa.interfaces.AvsItem;
import com.lenovo.alexa.utils.AppUtils;
import com.lenovo.alexa.utils.Log;

/**
 * Base for card fragments; each keeps its own Volley queue, made in onCreate and stopped in
 * onDestroy, so the image loaders must not be called before onCreate.
 */
public abstract class BaseFragment extends Fragment {

    private static final Log.Tag TAG = new Log.Tag("BaseFragment");
    /**
     * Told after each close(); may stay null, in which case closing only removes the fragment.
     */
    private AvsFragmentListener mAvsFragmentListener;
    private RequestQueue mQueue;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue needs a context, and getContext is null until the fragment is attached, so it
        // is built here rather than at construction.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(getContext());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // A clickable root consumes touches, so taps on empty parts of the card do not reach views
        // underneath. Sound effects are off so those swallowed taps make no click sound.
        view.setClickable(true);
        view.setSoundEffectsEnabled(false);
        // Light cards ask for dark status bar icons while shown, and onDestroyView swaps the flag
        // back to LAYOUT_STABLE. Both overrides must therefore get the same isThemeLight answer.
        if (isThemeLight()) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (isThemeLight()) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Pending image requests go with the card, so no response reaches it once it is gone.
        mQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        // After cancelling, stop ends the queue's dispatcher threads and nothing restarts it, so
        // the image loaders must not be called after this point.
        mQueue.stop();
        super.onDestroy();
    }

    public void setAvsFragmentListener(AvsFragmentListener listener) {
        this.mAvsFragmentListener = listener;
    }

    public void close() {
        close(true);
    }

    /**
     * anim chooses a fade in and fade out; the no-argument close passes true.
     */
    public void close(boolean anim) {
        Log.d(TAG, "[close]" + getClass().getSimpleName());
        try {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (anim) {
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            transaction.remove(this);
            // commitAllowingStateLoss lets the card close even after the activity has saved its
            // state, where commit would throw. The removal still runs later, so the listener below
            // hears of it before the fragment is actually gone.
            transaction.commitAllowingStateLoss();
            if (mAvsFragmentListener != null) {
                mAvsFragmentListener.onFragmentClosed(this);
            }
        } catch (Exception e) {
            Log.w(TAG, "[close]" + e.getLocalizedMessage());
        }
    }

    /**
     * Receives a new item for this card; BodyTem1Fragment and BodyTem2Fragment cast it to their
     * own item type, so another type throws ClassCastException there.
     */
    public abstract void onDataChanged(AvsItem avsItem);

    //load image by volley
    public void loadImgByVolley(String imgUrl,final ImageView imageView){
        // A max width and height of 0 make Volley decode the image at full size. With no error
        // listener, a failed load leaves the view as it was. Responses arrive on the main thread,
        // so the view is set directly.
        ImageRequest imgRequest = new ImageRequest(imgUrl, new Response.Listener<Bitmap>() {

            @Override
            public void onResponse(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, null);

        mQueue.add(imgRequest);
    }

    /**
     * orientation
     * 0 = portrait 1 = landscape
     */
    public void loadImgByVolley(String imgUrl,final ImageView imageView,int orientation){
        // Resizes the view from the bitmap's own size before showing it. Tall images are scaled by
        // fixed factors, the rest are fitted to a target width keeping the aspect ratio, and an
        // image with both sides at most 250 px is then set to 1.5 times its size, overriding the
        // earlier result.
        ImageRequest imgRequest = new ImageRequest(imgUrl, new Response.Listener<Bitmap>() {

            @Override
            public void onResponse(Bitmap bitmap) {
                int oldHeight = bitmap.getHeight();
                int oldWidth = bitmap.getWidth();

                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                // A square image is not taller than wide, so it takes the fitted-width branch.
                // Example: an image 400 wide by 600 high becomes 400 by 540 in orientation 0 and
                // 320 by 420 otherwise.
                if (oldHeight > oldWidth){
                    if (orientation == 0){
                        params.height = (int) (oldHeight * 0.9);
                        params.width = oldWidth;
                    }else {//width * 0.8 height * 0.7
                        int newHeight = (int) (oldHeight * 0.7);
                        int newWidth = (int) (oldWidth * 0.8);
                        params.height = newHeight;
                        params.width = newWidth;
                    }
                }else{
                    if (orientation == 0){
                        // Target width is the screen width less both side margins: a 1080 px
                        // screen with 40 px margins gives 1000, and an 800 by 400 image then gets
                        // height 400 / (800 / 1000) = 500.
                        int newWidth = AppUtils.getScreenWidth(getContext().getApplicationContext()) - ((int) (getContext().getApplicationContext().getResources().getDimension(R.dimen.template_image_margin_left_right))*2);
                        int newHeight = (int) (oldHeight / ( (double) oldWidth / newWidth));
                        android.util.Log.d("menu","0----oldHeight----"+oldHeight);
                        android.util.Log.d("menu","0----oldWidth----"+oldWidth);
                        android.util.Log.d("menu","0----newWidth----"+newWidth);
                        android.util.Log.d("menu","0----newHeight----"+newHeight);
                        params.width = newWidth;
                        params.height = newHeight;
                    }else{
                        // Any orientation other than 0 uses a fixed width from resources instead
                        // of the screen width, with the same aspect-ratio formula.
                        int newWidth = (int) (getContext().getApplicationContext().getResources().getDimension(R.dimen.template_image_width_l));
                        int newHeight = (int) (oldHeight / ( (double)oldWidth/newWidth));
                        android.util.Log.d("menu","1----oldHeight----"+oldHeight);
                        android.util.Log.d("menu","1----oldWidth----"+oldWidth);
                        android.util.Log.d("menu","1----newWidth----"+newWidth);
                        android.util.Log.d("menu","1----newHeight----"+newHeight);
                        params.width = newWidth;
                        params.height = newHeight;
                    }
                }
                // Checked last, so small images end up at 1.5 times their own size whatever the
                // branches above chose; for example, 200 by 100 becomes 300 by 150.
                if (oldHeight <= 250 && oldWidth <= 250){
                    int newHeight = (int) (oldHeight * 1.5);
                    int newWidth = (int) (oldWidth * 1.5);
                    params.height = newHeight;
                    params.width = newWidth;
                }
                imageView.setLayoutParams(params);
                imageView.setImageBitmap(bitmap);
                imageView.setBackgroundResource(R.drawable.bg_menu);
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, null);
        mQueue.add(imgRequest);
    }

    /**
     * Subclasses return false to leave the status bar flags untouched.
     */
    public boolean isThemeLight() {
        return true;
    }
}
