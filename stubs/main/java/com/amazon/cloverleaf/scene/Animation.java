// Stand-in for the Cloverleaf scene renderer (com.amazon.cloverleaf), which no registry serves:
// a named animation of a node, whose weight (0..1) scales how strongly it shows.
package com.amazon.cloverleaf.scene;

public class Animation {
    private final Node node;
    private float weight = 1f;

    Animation(Node node) {
        this.node = node;
    }

    public void setWeight(float weight) {
        this.weight = weight;
        node.invalidate();
    }

    public float getWeight() {
        return weight;
    }
}
