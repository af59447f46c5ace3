// Stand-in for the Cloverleaf scene renderer (com.amazon.cloverleaf), which no registry serves:
// a node's action chain. play, playLoop and notify run one after another in the order queued (a
// loop runs until cancelled); blend changes an animation's weight at once, over the given seconds.
package com.amazon.cloverleaf.scene;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class Actions {
    private final Node node;
    private final ArrayDeque<Step> pending = new ArrayDeque<>();
    private final List<Animator> blends = new ArrayList<>();
    private Animator running;

    Actions(Node node) {
        this.node = node;
    }

    public Actions play(String animation) {
        return enqueue(new Step(animation, false, null));
    }

    public Actions playLoop(String animation) {
        return enqueue(new Step(animation, true, null));
    }

    /**
     * Runs the callback (null allowed) once every action queued before it has ended.
     */
    public Actions notify(Runnable callback) {
        return enqueue(new Step(null, false, callback));
    }

    public Actions blend(String animation, float weight, float seconds) {
        final Animation target = node.getAnimation(animation);
        final ValueAnimator blend = ValueAnimator.ofFloat(target.getWeight(), weight);
        blend.setDuration((long) (seconds * 1000));
        blend.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                target.setWeight((float) animation.getAnimatedValue());
            }
        });
        blend.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                blends.remove(animation);
            }
        });
        blends.add(blend);
        blend.start();
        return this;
    }

    /**
     * Drops the queued actions that have not started.
     */
    public void cancelAllActions() {
        pending.clear();
    }

    /**
     * Stops the running animation, loop and blends where they are.
     */
    public void cancelAllAnimations() {
        Animator current = running;
        running = null;
        if (current != null) {
            current.cancel();
        }
        for (Animator blend : new ArrayList<>(blends)) {
            blend.cancel();
        }
        blends.clear();
        node.setLoop(null, 0f);
        runNext();
    }

    private Actions enqueue(Step step) {
        pending.add(step);
        runNext();
        return this;
    }

    private void runNext() {
        while (running == null && !pending.isEmpty()) {
            Step step = pending.poll();
            if (step.animation == null) {
                if (step.callback != null) {
                    step.callback.run();
                }
            } else {
                start(step);
            }
        }
    }

    private void start(final Step step) {
        final ValueAnimator animator;
        if (step.loop) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(node.loopDuration(step.animation));
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    node.setLoop(step.animation, (float) animation.getAnimatedValue());
                }
            });
        } else {
            animator = ValueAnimator.ofFloat(node.getValue(), node.targetValue(step.animation));
            animator.setDuration(node.duration(step.animation));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    node.setValue((float) animation.getAnimatedValue());
                }
            });
        }
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (running == animation) {
                    running = null;
                }
                if (!cancelled) {
                    runNext();
                }
            }
        });
        running = animator;
        if (step.loop) {
            node.setLoop(step.animation, 0f);
        }
        animator.start();
    }

    private static final class Step {
        final String animation;
        final boolean loop;
        final Runnable callback;

        Step(String animation, boolean loop, Runnable callback) {
            this.animation = animation;
            this.loop = loop;
            this.callback = callback;
        }
    }
}
