package com.selsarel.web.categoryTree;

import com.selsarel.Role;
import com.selsarel.da.Category;
import com.selsarel.da.Organisation;
import com.selsarel.tree.TreeNode;

import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

import net.sf.hibernate.HibernateException;

/**
 * An instance of this class renders a category tree of one supplier
 * to an output Writer. It allows specifying tree parts that should be expanded,
 * which then will be rendered in their entirety.
 *
 * You can also describe the different options that the renderer can have
 * by invoking instance methods - generally these methods must be invoked
 * before renderTree is called, otherwise they might have no effect for that call.
 *
 * This object works with a special line renderer object whose
 * job is to control the way in which the tree is rendered. This specialized
 * renderer can render the tree differently - for instance for a (read-write)
 * category selection form, for a read-only view, or a select list of categories.
 */
public class CategoryTreeRenderer {
	/**
	* Describes one category tree node to the renderer, so that it can decide how to render it.
	*/
	public static class NodeInfo {
		public Category category;
		public List bars;
		public boolean bLastChild;
		public boolean bSelected;
		public boolean bHasChildren;
		public boolean bExpanded;
		public boolean bNoExpandLinks;
		public Object extra;
	}

	/**
	 * Implementing classes render one line of a category tree.
	 */
	public interface TreeLineRenderer {
		void renderCategory(NodeInfo ni, Writer out) throws IOException;
	}

	protected TreeLineRenderer lineRenderer;

	protected Organisation supplier;
	protected TreeNode treeRoot;
	protected int treeDepth;
	protected String selectedId;
	protected SortedSet expandedIds;
	protected boolean bExpandAll;
	protected boolean bNoExpandLinks;

	public void setTreeRoot(TreeNode root) throws SQLException {
		treeRoot = root;
		Category category = (Category) root.getData();
		supplier = category.getSupplier();
	}

	public TreeNode getTreeRoot() {
		return treeRoot;
	}

	/**
	 * Expands every ancestor of the selected category but not the category itself, so it is
	 * visible without its children being opened. An unknown id selects the supplier's root
	 * category instead; supplier must already be set.
	 */
	public void setSelectedId(Integer id) throws HibernateException {
		selectedId = id.toString();
		Category selected = Category.get(id);
		if (selected != null) {
			List path = selected.getFullPath();
			if (path.size() > 1) {
				// The full path ends with the selected category itself, which is dropped; a
				// single-element path (the root) is kept.
				path.remove(path.size() - 1);
			}
			Iterator it = path.iterator();
			while (it.hasNext()) {
				Category cat = (Category) it.next();
				expandedIds.add(cat.getId().toString());
			}
		} else {
			selectedId = supplier.getSupplierData().getRootCategory().getId().toString();
		}
	}

	/**
	 * Replaces the whole expanded set with the comma-separated ids; empty tokens are skipped by
	 * StringTokenizer and duplicates collapse in the set.
	 */
	public void setExpandedIds(String expList) {
		expandedIds.clear();
		if (expList != null) {
			StringTokenizer tk = new StringTokenizer(expList, ",");
			while (tk.hasMoreTokens()) {
				expandedIds.add(tk.nextToken());
			}
		}
	}

	public void expand(String id) {
		if ((id != null) && !"".equals(id.trim())) {
			expandedIds.add(id);
		}
	}

	public void collapse(String id) {
		if ((id != null) && !"".equals(id.trim())) {
			expandedIds.remove(id);
		}
	}

	/**
	 * Inverse of setExpandedIds; the TreeSet yields ids in string order, so "10" sorts before "9".
	 */
	public String getExpandedIds() {
		StringBuffer sb = new StringBuffer(100);
		for (Iterator it = expandedIds.iterator(); it.hasNext();) {
			sb.append(it.next());
			if (it.hasNext()) {
				sb.append(',');
			}
		}
		return sb.toString();
	}
	public void setExpandAll(boolean bExpandAll) {
		this.bExpandAll = bExpandAll;
	}
	public void setNoExpandLinks(boolean bNoExpandLinks) {
		this.bNoExpandLinks = bNoExpandLinks;
	}

	public void setLineRenderer(TreeLineRenderer lineRenderer) {
		this.lineRenderer = lineRenderer;
	}

	/**
	 * Counts edges to the deepest leaf: a leaf is 0, a node with only leaf children is 1.
	 */
	protected int getTreeDepth(TreeNode node) {
		int currentDepth = 0;
		int maxDepth = 0;
		if (node.hasChildren()) {
			currentDepth++;
			for (Iterator it = node.getChildren().iterator(); it.hasNext(); ) {
				int depth = getTreeDepth((TreeNode)it.next());
				if (depth > maxDepth) {
					maxDepth = depth;
				}
			}
			currentDepth += maxDepth;
		}
		return currentDepth;
	}

	protected void walkCategory(TreeNode node, Writer out, LinkedList bars, boolean bLastChild) throws IOException {
		int level = bars.size();
		Category thisCat = (Category) node.getData();
		NodeInfo ni = new NodeInfo();
		ni.category = thisCat;
		ni.bars = bars;
		ni.bLastChild = bLastChild;
		ni.bSelected = thisCat.getId().toString().equals(selectedId);
		ni.bHasChildren = node.hasChildren();
		// The root is always expanded, so its children are always rendered.
		boolean expanded = bExpandAll ||
						thisCat.isRoot() ||
						expandedIds.contains(thisCat.getId().toString());
		ni.bExpanded = expanded;
		ni.bNoExpandLinks = bNoExpandLinks;
		lineRenderer.renderCategory(ni, out);

		// omit children of collapsed nodes
		if (node.hasChildren() &&
			(bExpandAll || expandedIds.contains(thisCat.getId().toString()) || thisCat.isRoot())) {
			// The root adds no bar column, so its children are rendered at level 0; each deeper
			// level pushes a flag telling descendants whether to draw a vertical line (true when
			// more siblings follow).
			if (!thisCat.isRoot()) {
				bars.addLast(new Boolean(!bLastChild));
			}
			for (Iterator it = node.getChildren().iterator(); it.hasNext(); ) {
				TreeNode child = (TreeNode)it.next();
				// The last child gets bLastChild so its connector and its descendants' bars end at
				// this level.
				walkCategory(child, out, bars, !it.hasNext());
			}
			// bars is shared across the recursion, so every push is matched by a pop to restore
			// the parent's state.
			if (!thisCat.isRoot()) {
				bars.removeLast();
			}
		}
	}

	public void renderTree(Writer out) throws IOException {
		// recurse down the tree writing out the table:
		LinkedList bars = new LinkedList();
		// The root is passed as not last; it draws no connector, so the flag has no visible
		// effect.
		walkCategory(treeRoot, out, bars, false);
	}

	private final void init() {
		expandedIds = new TreeSet();
		bExpandAll = false;
		bNoExpandLinks = false;
	}

	public CategoryTreeRenderer() {
		init();
	}

	/**
	 * Takes the supplier and tree directly from the role, so setTreeRoot is not needed afterwards.
	 */
	public CategoryTreeRenderer(Role role) throws Exception {
		init();
		supplier = role.getHostOrg();
		treeRoot = role.getCategoryTree().getRoot();
	}
}
