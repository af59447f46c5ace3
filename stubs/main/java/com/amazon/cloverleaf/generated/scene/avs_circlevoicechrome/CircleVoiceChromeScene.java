// Stand-in for the Cloverleaf scene renderer (com.amazon.cloverleaf), which no registry serves,
// and for its generated circle voice chrome scene. Instead of the rendered scene it shows a plain
// ring: the scene's animations fade it in and out ("...ToHide" hides it, any other shows it), the
// Ring's data source field "ringState" picks its colour, Ring "active"/"idle" turn that colour on
// and off, the AlexaIcon shows as a dot while idle and RingGlow's loops draw a halo around it.
package com.amazon.cloverleaf.generated.scene.avs_circlevoicechrome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.amazon.cloverleaf.scene.Animation;
import com.amazon.cloverleaf.scene.Node;

public class CircleVoiceChromeScene extends Node {
    private static final int IDLE_COLOR = 0xFF9E9E9E;
    private static final int ICON_COLOR = Color.WHITE;

    public final Node Ring;
    public final RingGlowNode RingGlow;
    public final Node AlexaIcon;

    private final SceneView view;

    public static CircleVoiceChromeScene FromContext(Context context) {
        return new CircleVoiceChromeScene(context);
    }

    private CircleVoiceChromeScene(Context context) {
        super(null);
        Ring = new Node(this) {
            @Override
            protected float targetValue(String animation) {
                // "active" and "toActive" light the ring, "idle" and "toIdle" dim it
                return animation.toLowerCase().endsWith("idle") ? 0f : 1f;
            }
        };
        RingGlow = new RingGlowNode(this);
        AlexaIcon = new Node(this) {
            @Override
            protected float targetValue(String animation) {
                return animation.toLowerCase().endsWith("idle") ? 1f : 0f;
            }
        };
        view = new SceneView(context);
    }

    @Override
    protected float targetValue(String animation) {
        return animation.endsWith("ToHide") ? 0f : 1f;
    }

    @Override
    protected void invalidate() {
        if (view != null) {
            view.invalidate();
        }
    }

    public View getView() {
        return view;
    }

    public static class RingGlowNode extends Node {
        RingGlowNode(Node parent) {
            super(parent);
        }

        public Animation getListenLoopAnim() {
            return getAnimation("listenLoop");
        }
    }

    /**
     * Ring state served by the Ring's data source: 1 listening, 2 speaking, 3 thinking, 4 do not
     * disturb, 5 privacy, 6 unavailable.
     */
    private int ringState() {
        if (Ring.getDataSource() == null) {
            return 0;
        }
        CharSequence text = Ring.getDataSource().getTextSpan("ringState", new int[0], Ring);
        try {
            return text == null ? 0 : Integer.parseInt(text.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int stateColor(int ringState) {
        switch (ringState) {
            case 1:
                return 0xFF00B8F0;
            case 2:
                return 0xFF2962FF;
            case 3:
                return 0xFF26C6DA;
            case 4:
                return 0xFF8E44AD;
            case 5:
                return 0xFFE53935;
            case 6:
                return 0xFFF5A623;
            default:
                return IDLE_COLOR;
        }
    }

    private static int mix(int from, int to, float fraction) {
        return Color.argb(255,
                (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }

    private class SceneView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SceneView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float shown = getValue();
            if (shown <= 0f) {
                return;
            }
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float radius = Math.min(getWidth(), getHeight()) * 0.08f;
            int alpha = (int) (255 * shown);
            int color = mix(IDLE_COLOR, stateColor(ringState()), Ring.getValue());

            String loop = RingGlow.getLoop();
            if (loop != null) {
                float phase = RingGlow.getLoopPhase();
                float pulse = 0.5f + 0.5f * (float) Math.sin(2 * Math.PI * phase);
                float weight = RingGlow.getAnimation(loop).getWeight();
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(color);
                if (loop.equals("thinkLoop")) {
                    // a bright arc turning around the ring
                    paint.setStrokeWidth(radius * 0.3f);
                    paint.setAlpha(alpha);
                    canvas.drawArc(cx - radius * 1.25f, cy - radius * 1.25f, cx + radius * 1.25f,
                            cy + radius * 1.25f, phase * 360f, 90f, false, paint);
                } else {
                    // a halo that pulses with the loop, scaled by the loop's weight
                    paint.setStrokeWidth(radius * 0.4f * weight);
                    paint.setAlpha((int) (alpha * weight * (0.3f + 0.7f * pulse)));
                    canvas.drawCircle(cx, cy, radius * (1.2f + 0.2f * pulse), paint);
                }
            }

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius * 0.25f);
            paint.setColor(color);
            paint.setAlpha(alpha);
            canvas.drawCircle(cx, cy, radius, paint);

            if (AlexaIcon.getValue() > 0f) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(ICON_COLOR);
                paint.setAlpha((int) (alpha * AlexaIcon.getValue()));
                canvas.drawCircle(cx, cy, radius * 0.35f, paint);
            }
        }
    }
}
