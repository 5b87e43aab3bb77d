/*
 * Builds and caches category trees: one per supplier from all of its categories, and one per
 * supplier and client pair that keeps only the categories that client may see. The supplier tree
 * is loaded through build, which links categories to their parents and orders children by
 * position; the client tree is a filtered copy of the cached supplier tree made by
 * TreeTraversal.transform with RestrictionsCheck. The caches are chained by observers, so a
 * changed category drops its supplier's tree, and changes reported by the supplier cache drop
 * client trees. Nodes of a client tree are new TreeNode objects that share the Category objects of
 * the supplier tree.
 */
package com.selsarel.tree;

import com.selsarel.cache.LazyGroupedCache;
import com.selsarel.cache.SimpleCache;
import com.selsarel.da.Category;
import com.selsarel.da.ClientOrganisation;
import com.selsarel.da.Organisation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import net.sf.hibernate.HibernateException;

public class CategoryTree {
	/**
	 * Keyed by supplier id; loads a tree on first request for that id.
	 */
	static private SimpleCache supplierTreeCache = new SimpleCache(new SimpleCache.Loader() {
		public final Object loadItem(Object supplierId) throws Exception {
			return loadTreeForSupplier((Integer)supplierId);
		}
	});
	/**
	 * Keyed by supplier id as group and client id within it, so one supplier's client trees can be
	 * dropped together.
	 */
	static private LazyGroupedCache clientTreeCache = new LazyGroupedCache(new LazyGroupedCache.Loader() {
		public final Object loadItem(Object supplierId, Object clientId) throws Exception {
			return loadTreeForClient((Integer)supplierId, (Integer)clientId);
		}
	});
	
	static private CategoriesChangeNotifier categoriesObserver = new CategoriesChangeNotifier();
	static private SupplierTreeChangeNotifier supplierTreeObserver = new SupplierTreeChangeNotifier();
	
	static {
		Category.addCacheObserver(categoriesObserver);
		supplierTreeCache.addObserver(supplierTreeObserver);
	}
	
	/**
	 * Maps each Category to its node in this tree; keyed by the Category objects themselves, so
	 * lookups depend on how Category compares.
	 */
	protected Map nodeMap;
	protected TreeNode root;
	
	public TreeNode getRoot() {
		return root;
	}
	
	public TreeNode getSubTree(Category c) {
		return (TreeNode)nodeMap.get(c);
	}
	
	/**
	 * Returns the Category data of the direct children, not the nodes; an unknown category or a
	 * leaf gives an empty list.
	 */
	public List getChildren(Category c) {
		List children = new ArrayList();
		TreeNode tn = getSubTree(c);
		
		if (tn == null || tn.getChildren() == null) {
			return children;
		}
		Iterator iter = tn.getChildren().iterator();
		while (iter.hasNext()) {
			TreeNode child = (TreeNode)iter.next();
			children.add(child.getData());
		}
		return children;
	}
	
	public boolean hasCategory(Category c) {
		boolean found = false;
		if (nodeMap.get(c) != null) {
			found = true;
		}
		return found;
	}
	
	/**
	 * Scans every key with equals instead of the hash lookup used by hasCategory, so cost grows
	 * with tree size.
	 */
	public boolean hasCategoryCmp(Category c) {
		Iterator iter = nodeMap.keySet().iterator();
		while (iter.hasNext()) {
			Category cat = (Category)iter.next();
			if (cat.equals(c)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Ids come in pre-order, each parent before its children, children in their sorted order.
	 */
	public List getIds() {
		List ids = new ArrayList();
		TreeNode tn = getRoot();
		if (tn != null) {
			new TreeTraversal(tn).traverse(new IdListBuilder(ids));
		}
		return ids;
	}
	
	public List getBranch(Category c) {
		List list = new ArrayList();
		TreeNode tn = getSubTree(c);
		if (tn != null) {
			new TreeTraversal(tn).traverse(new ListBuilder(list));
		}
		return list;
	}
	
	public List asList() {
		List list = new ArrayList();
		if (getRoot() != null) {
			new TreeTraversal(getRoot()).traverse(new ListBuilder(list));
		}
		return list;
	}
	
	public List getSubTreeIds(Category c) {
		List ids = new ArrayList();
		TreeNode tn = getSubTree(c);
		if (tn != null) {
			new TreeTraversal(tn).traverse(new IdListBuilder(ids));
		}
		return ids;
	}
	
	/**
	 * Recurses into every descendant, so the map covers the whole subtree under tn.
	 */
	protected void buildNodeMap(TreeNode tn) {
		nodeMap.put(tn.getData(), tn);
		if (tn.hasChildren()) {
			for(Iterator it = tn.getChildren().iterator(); it.hasNext(); ) {
				buildNodeMap((TreeNode)it.next());
			}
			return;
		}
	}
	
	static private class CategoriesChangeNotifier implements Observer {
		public void update(Observable o, Object arg) {
			Category cat = (Category)arg;
			supplierTreeCache.invalidateItem(cat.getSupplier().getId());
		}
	}
	static private class SupplierTreeChangeNotifier implements Observer {
		public void update(Observable o, Object arg) {
			SimpleCache.Change change = (SimpleCache.Change)arg;
			// Change code 2 drops only the client trees grouped under the changed item's id; code
			// 3 drops all client trees; other codes change nothing.
			if (change.getChangeCode() == 2) {
				clientTreeCache.invalidateGroup(change.getItemId());
			} else if (change.getChangeCode() == 3) {
				clientTreeCache.invalidateAll();
			}
		}
	}
	
	static protected CategoryTree loadTreeForSupplier(Integer supplierId) throws HibernateException {
		CategoryTree ct = new CategoryTree();
		ct.build(Category.getSupplierCategories(supplierId));
		return ct;
	}
	/**
	 * The supplier tree comes from its cache and is only read; the result is a new tree, so
	 * filtering never alters the cached supplier tree.
	 */
	static protected CategoryTree loadTreeForClient(Integer supplierId, Integer clientId) throws Exception {
		CategoryTree ct = getTreeForSupplier(supplierId);
		List cats = ClientOrganisation.getCategoryIds(supplierId, clientId);
		// No category id list means an empty allowed list, so every restricted category is left
		// out.
		if (cats == null) {
			cats = new ArrayList();
		}
		TreeTraversal tt = new TreeTraversal(ct.getRoot());
		// Children keep the supplier tree's position order because transform copies them in list
		// order, so no new sort is needed.
		return new CategoryTree(tt.transform(new RestrictionsCheck(cats)));
	}
	
	static public CategoryTree getTreeForSupplier(Organisation supplier) throws Exception {
		return getTreeForSupplier(supplier.getId());
	}
	
	static public CategoryTree getTreeForSupplier(Integer supplierId) throws Exception {
		return (CategoryTree)supplierTreeCache.getByKey(supplierId);
	}
	
	static public CategoryTree getTreeForClient(ClientOrganisation clientOrg) throws Exception {
		return getTreeForClient(clientOrg.getSupplier().getId(), clientOrg.getId());
	}
	
	static public CategoryTree getTreeForClient(Integer supplierId, Integer clientId) throws Exception {
		return (CategoryTree)clientTreeCache.getByKey(supplierId, clientId);
	}
	
	static public void invalidateClient(Integer suppleirId, Integer clientId) {
		clientTreeCache.invalidateItem(suppleirId, clientId);
	}
	
	static public void invalidateSupplier(Integer suppleirId) {
		supplierTreeCache.invalidateItem(suppleirId);
	}
	
	/**
	 * Resets any earlier content; throws Error when there is no root, more than one root, or a
	 * category whose parent id is not in cats.
	 */
	public void build(Collection cats) {
		nodeMap = new HashMap();
		root = null;
		
		Map idMap = new HashMap();
		
		// first pass: create a node per category and find the single root
		for (Iterator it = cats.iterator(); it.hasNext();) {
			Category c = (Category)it.next();
			// The id map lets the second pass find a parent by id even when the parent comes later
			// in cats.
			idMap.put(c.getId(), c);
			TreeNode tn = new TreeNode();
			tn.setData(c);
			nodeMap.put(c, tn);
			if (c.isRoot()) {
				if (root == null) {
					root = tn;
				} else {
					throw new Error("Category tree is broken!!!");
				}
			}
		}
		// second pass: attach each node to its parent
		for (Iterator it = cats.iterator(); it.hasNext();) {
			Category c = (Category)it.next();
			if (!c.isRoot()) {
				Category parent = (Category)idMap.get(c.getParent().getId());
				if (parent == null) {
					throw new Error("Category tree is broken!!!");
				}
				TreeNode tn = (TreeNode)nodeMap.get(c);
				TreeNode parentNode = (TreeNode)nodeMap.get(parent);
				parentNode.addChild(tn);				
			}
		}
		if (root == null) {
			throw new Error("Category tree is broken!!!");
		}
		// Sorting starts at the root and recurses, so every node attached in the second pass is
		// ordered.
		root.sortChildren(new CategoryNodeByPositionComparator());
	}
	
	private final void initFields() {
		nodeMap = null;
		root = null;
	}
	protected CategoryTree() {
		initFields();
	}
	
	/**
	 * Used for filtered trees, whose root is already linked and ordered, so only the node map
	 * needs building.
	 */
	protected CategoryTree(TreeNode root) {
		initFields();
		this.root = root;
		nodeMap = new HashMap();
		buildNodeMap(root);
	}
	
	static public class CategoryNodeByNameComparator implements Comparator {
		private Comparator cmp;
		
		public int compare(Object first, Object second) {
			return cmp.compare(((TreeNode)first).getData(), ((TreeNode)second).getData());
		}
		
		private final void initFields() {
			cmp = new Category.NameComparator();
		}
		public CategoryNodeByNameComparator() {
			initFields();
		}
	}
	/**
	 * Ascending position, for example positions 3 and 5 give -2, so position 3 comes first.
	 */
	static public class CategoryNodeByPositionComparator implements Comparator {
		public int compare(Object first, Object second) {
			return ((Category)((TreeNode)first).getData()).getPosition() -
					((Category)((TreeNode)second).getData()).getPosition();
		}
	}
	
	
	static public class ListBuilder implements TreeVisitor {
		List list;
		
		public boolean visit(TreeNode tn) {
			list.add(tn.getData());
			return true;
		}
		
		public ListBuilder(List list) {
			this.list = list;
		}
	}
	
	static public class IdListBuilder implements TreeVisitor {
		List idList;
		
		public boolean visit(TreeNode tn) {
			idList.add(((Category)tn.getData()).getId());
			return true;
		}
		
		public IdListBuilder(List idList) {
			this.idList = idList;
		}
	}
	
	static public class TreeTraversal {
		TreeNode root;
		
		public void traverse(TreeVisitor tv) {
			if (root != null) {
				traverse(root, tv);
			}
		}
		
		/**
		 * A visitor returning false skips that node's children; both builders here always return
		 * true, so they visit every node.
		 */
		protected void traverse(TreeNode tn, TreeVisitor tv) {
			if (tv.visit(tn) && tn.hasChildren()) {
				for(Iterator it = tn.getChildren().iterator(); it.hasNext(); ) {
					traverse((TreeNode)it.next(), tv);
				}
				return;
			}
		}
		
		/**
		 * The root is always copied, and the filter is applied only to its descendants.
		 */
		public TreeNode transform(NodeFilter nf) {
			TreeNode tn = new TreeNode();
			tn.setData(root.getData());
			transform(root.getChildren(), tn, nf);
			return tn;
		}
		
		protected void transform(List children, TreeNode destParent, NodeFilter nf) {
			if (children == null) {
				return;
			}
			for (Iterator it = children.iterator(); it.hasNext(); ) {
				TreeNode tn = (TreeNode)it.next();
				int res = nf.filter(tn);
				switch (res) {
					// Skipping a node also skips its whole subtree, since nothing below it is
					// visited.
					case NodeFilter.DONT_COPY:
						break;
					case NodeFilter.COPY_AND_TRAVERSE:
						TreeNode tnNew = tn.copy();
						destParent.addChild(tnNew);
						transform(tn.getChildren(), tnNew, nf);
						break;
					case NodeFilter.DEEP_COPY:
						destParent.addChild(tn.deepCopy());
						break;
					// Unknown filter results are treated like DONT_COPY.
					default:
						break;
				}				
			}
		}
		
		public TreeTraversal(TreeNode tn) {
			root = tn;
		}
	}
	
	static public interface TreeVisitor {
		public boolean visit(TreeNode tn);
	}
	
	static public class RestrictionsCheck implements NodeFilter {
		Integer[] allowedIds;
		
		private final boolean isAllowed(Integer id) {
			final boolean NOT_FOUND = false;
			final boolean FOUND = true;
			
			boolean found = NOT_FOUND;
			// Arrays.binarySearch needs allowedIds sorted, which the constructor does.
			if (Arrays.binarySearch(allowedIds, id) >= 0) {
				found = FOUND;
			}
			return found;
		}
		
		/**
		 * A category with restriction 0 is always copied; any other is copied only if its id is in
		 * the allowed list, e.g. restriction 1 with id 7 and list [3, 7] is copied, with list [3]
		 * it is dropped with its subtree.
		 */
		public int filter(TreeNode tn) {
			int result = DONT_COPY;
			Category c = (Category)tn.getData();
			if (c.getRestriction() == 0) {
				result = COPY_AND_TRAVERSE;
			} else {
				if (isAllowed(c.getId())) {
					result = COPY_AND_TRAVERSE;
				} else {
					result = DONT_COPY;
				}
			}
			return result;
		}
		
		public RestrictionsCheck(List allowedIdsList) {
			allowedIds = (Integer[])allowedIdsList.toArray(new Integer[allowedIdsList.size()]);
			// sorted so that isAllowed can use binary search
			Arrays.sort(allowedIds);
		}
	}
	
	static public interface NodeFilter {
		static final public int DONT_COPY = 0;
		static final public int COPY_AND_TRAVERSE = 1;
		static final public int DEEP_COPY = 2;
		
		public int filter(TreeNode tn);
	}
}
