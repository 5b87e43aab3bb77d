/*
 * A mutable tree node holding a parent link, an arbitrary data object and a child list created on
 * first use. addChild is the only path that sets a child's parent, and copy and deepCopy build new
 * nodes that share the data objects.
 */
package com.selsarel.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class TreeNode {
        private TreeNode parent;
        private Object data;
        /**
         * Null until the first addChild and again after removeAllChildren, so callers of
         * getChildren must handle null.
         */
        private List children;
        
        public TreeNode getParent() {
                return parent;
        }
        
        private final void setParent(TreeNode parent) {
                this.parent = parent;
        }
        
        public Object getData() {
                return data;
        }
        
        public void setData(Object data) {
                this.data = data;
        }
        
        public List getChildren() {
                return children;
        }
        
        public void addChild(TreeNode child) {
                if (children == null) {
                        children = new ArrayList();
                }
                children.add(child);
                child.setParent(this);
        }

        public void removeAllChildren() {
                if (children != null) {
                        children.clear();
                        children = null;
                }
        }
        
        /**
         * Treats a null list and an empty list alike.
         */
        public boolean hasChildren() {
                boolean result = false;
                if (children != null && children.size() > 0) {
                        result = true;
                }
                return result;
        }
        
        /**
         * Replaces the child list with a new one, so a list fetched earlier from getChildren no
         * longer matches this node; recurses through all descendants, and Arrays.sort keeps equal
         * elements in their prior order.
         */
        public void sortChildren(Comparator comp) {
                if (children == null) {
                        return;
                }
                Object[] nodes = children.toArray();
                Arrays.sort(nodes, comp);
                children = new ArrayList(Arrays.asList(nodes));
                for (Iterator it = children.iterator(); it.hasNext(); ) {
                        ((TreeNode)it.next()).sortChildren(comp);
                }
        }
        
        /**
         * The copy has the same data but no parent and no children.
         */
        public TreeNode copy() {
        	TreeNode tn = new TreeNode();
        	tn.setData(getData());
        	return tn;
        }
        
        /**
         * Children are rebuilt through addChild, so parent links inside the copy point to copied
         * nodes; the returned top node has no parent.
         */
        public TreeNode deepCopy() {
        	TreeNode tn = new TreeNode();
        	tn.setData(getData());
        	if (children != null) {
	        	for (Iterator it = children.iterator(); it.hasNext(); ) {
	        		tn.addChild(((TreeNode)it.next()).deepCopy());
	        	}
	        	return tn;
        	} else {
        		return tn;
        	}
        }
        
        /**
         * Sets only the parent link; the node is not added to that parent's children.
         */
        public TreeNode(TreeNode parent) {
        	setParent(parent);
        	children = null;
        }
        
        public TreeNode() {
                this(null);
        }
}
