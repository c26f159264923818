package com.fensabex.core.lib.trees;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a tree holding one object and its child nodes.
 */
public class TreeNode<T> {

    private final T object;
    private final List<TreeNode<T>> children = new ArrayList<>();

    public TreeNode(T _object) {
        object = _object;
    }

    public T getObject() {
        return object;
    }

    public List<TreeNode<T>> getChildren() {
        // The live list: changes to it change the tree.
        return children;
    }

    /**
     * Adds a node for the object and returns it, so that children can be added below it.
     */
    public TreeNode<T> addChild(T _object) {
        TreeNode<T> child = new TreeNode<>(_object);
        // Returning the child allows chains; root.addChild(a).addChild(b) builds root, a, b.
        children.add(child);
        return child;
    }
}
