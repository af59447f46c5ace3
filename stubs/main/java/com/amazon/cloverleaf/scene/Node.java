// Stand-in for the Cloverleaf scene renderer (com.amazon.cloverleaf), which no registry serves:
// a node of a scene. It keeps its action chain, the value its played animations drive, the loop it
// plays and the weights of its named animations; the scene's view draws from these.
package com.amazon.cloverleaf.scene;

import com.amazon.cloverleaf.datasource.DataProviderV3;

import java.util.HashMap;
import java.util.Map;

public class Node {
    private static final long PLAY_DURATION = 300;
    private static final long LOOP_DURATION = 1000;

    private final Node parent;
    private final Actions actions;
    private final Map<String, Animation> animations = new HashMap<>();
    private DataProviderV3 dataSource;
    private float value;
    private String loop;
    private float loopPhase;

    public Node(Node parent) {
        this.parent = parent;
        this.actions = new Actions(this);
    }

    public Actions actions() {
        return actions;
    }

    public void setDataSource(DataProviderV3 dataSource) {
        if (this.dataSource != null) {
            this.dataSource.unbind(this);
        }
        this.dataSource = dataSource;
        if (dataSource != null) {
            dataSource.bind(this);
        }
        invalidate();
    }

    public DataProviderV3 getDataSource() {
        return dataSource;
    }

    /**
     * The named animation of this node, made on first use; its weight scales how strongly a loop
     * of that name shows.
     */
    public Animation getAnimation(String name) {
        Animation animation = animations.get(name);
        if (animation == null) {
            animation = new Animation(this);
            animations.put(name, animation);
        }
        return animation;
    }

    public float getValue() {
        return value;
    }

    /**
     * Name of the loop being played, null when none runs.
     */
    public String getLoop() {
        return loop;
    }

    public float getLoopPhase() {
        return loopPhase;
    }

    void setValue(float value) {
        this.value = value;
        invalidate();
    }

    void setLoop(String loop, float loopPhase) {
        this.loop = loop;
        this.loopPhase = loopPhase;
        invalidate();
    }

    /**
     * Value the node's played animation of that name ends at.
     */
    protected float targetValue(String animation) {
        return 1f;
    }

    protected long duration(String animation) {
        return PLAY_DURATION;
    }

    protected long loopDuration(String animation) {
        return LOOP_DURATION;
    }

    /**
     * Asks the scene to redraw; a scene overrides it to invalidate its view.
     */
    protected void invalidate() {
        if (parent != null) {
            parent.invalidate();
        }
    }

    /**
     * Called by the bound data source when one of its fields changed.
     */
    public void onDataChanged(String field) {
        invalidate();
    }
}
