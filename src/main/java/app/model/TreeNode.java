package app.model;

/**
 * A node in the tree.*/
public abstract class  TreeNode {
    /**
     * Get the parent node.
     * @return The parent node, or null*/
    public abstract TreeNode getParent();
    /**
     * Test whether the item has a parent.
     * @return Does it have a parent?*/
    public boolean hasParent() {
        // Relies only on getParent(), so a subclass that returns null is treated as a root node.
        return getParent() != null;
    }
    /**
     * @return The label of this node*/
    public abstract String getLabel();
}
