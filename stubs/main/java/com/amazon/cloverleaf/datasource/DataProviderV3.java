// Stand-in for the Cloverleaf scene renderer (com.amazon.cloverleaf), which no registry serves:
// the data source a node reads its fields from. Subclasses serve the fields; notifyDataChanged
// tells the bound nodes to read them again.
package com.amazon.cloverleaf.datasource;

import com.amazon.cloverleaf.scene.Node;

import java.util.ArrayList;
import java.util.List;

public class DataProviderV3 {
    private final List<Node> nodes = new ArrayList<>();

    /**
     * Text of a field for the node; a field this provider does not serve has none.
     */
    public CharSequence getTextSpan(String field, int[] indices, Node node) {
        return null;
    }

    public int getItemCount(String field, int[] indices) {
        return 0;
    }

    public void notifyDataChanged(String field) {
        for (Node node : new ArrayList<>(nodes)) {
            node.onDataChanged(field);
        }
    }

    public void bind(Node node) {
        nodes.add(node);
    }

    public void unbind(Node node) {
        nodes.remove(node);
    }
}
