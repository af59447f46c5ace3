package com.amazon.alexa.voicechrome.internal.views.util.wave;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;

import com.amazon.alexa.voicechrome.R;

/**
 * Paint of the amplitude bar: the amplitude colour, strongest in the middle and fading toward both
 * ends of the bar.
 */
public class AmplitudePainter {
    /**
     * 0x40 is 64 of 255, so the ends show about a quarter of the colour's opacity.
     */
    private static final int EDGE_ALPHA = 0x40;

    public final Paint amplitudePaintBase;
    private final int color;

    public AmplitudePainter(Context context) {
        color = ContextCompat.getColor(context, R.color.voicechrome_amplitude_view_color);
        amplitudePaintBase = new Paint(Paint.ANTI_ALIAS_FLAG);
        amplitudePaintBase.setStyle(Paint.Style.FILL);
        amplitudePaintBase.setColor(color);
    }

    /**
     * Call on every size change: the gradient is in pixels from x = 0 to width, and its stops are
     * even, so full colour falls at width / 2.
     */
    public void updatePaintShadersForSize(int width, int height) {
        int edge = Color.argb(EDGE_ALPHA, Color.red(color), Color.green(color), Color.blue(color));
        amplitudePaintBase.setShader(new LinearGradient(0, 0, width, 0,
                new int[]{edge, color, edge}, null, Shader.TileMode.CLAMP));
    }
}
