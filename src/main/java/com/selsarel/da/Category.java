/*
 * Category is a persistent category node that belongs to a supplier and links to its parent. The
 * code here renders the ancestor path as text, HTML or XML, works out inherited restriction and
 * depth, finds siblings, counts linked items, and reorders categories. Positions form one ordering
 * per supplier, in which each category's subtree fills a contiguous run that starts at the
 * category's own position. The move methods find the affected runs through the supplier's
 * CategoryTree and rewrite the pos and parent columns with plain SQL on the Hibernate session's
 * JDBC connection inside one transaction. After a successful commit they notify the static cache
 * Observable so that registered observers can refresh. Equality and hashing depend on the id
 * alone.
 */
package com.selsarel.da;

import com.selsarel.HibernateUtil;
import com.selsarel.Utils;
import com.selsarel.tree.CategoryTree;
import com.selsarel.tree.TreeNode;
import com.selsarel.util.HibernateGet;
import com.selsarel.util.XMLWriter;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;
import net.sf.hibernate.type.Type;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class Category implements Serializable {

	public final static String ROOT_NAME = "root";

	/**
	 * Restriction codes: getRestrictionLabel and getEffectiveRestrictionLabel show any value other
	 * than RESTRICTION_PRIVATE as PUBLIC_LABEL.
	 */
	public static final int RESTRICTION_PUBLIC = 0;
	public static final int RESTRICTION_PRIVATE = 1;

	/**
	 * java.util.Observable only notifies observers when its changed flag is set, and setChanged is
	 * protected, so this subclass sets the flag on every notifyObservers call; observers receive
	 * the Category that was moved as the argument.
	 */
	private static Observable cache = new Observable() {
		public void notifyObservers(Object arg) {
			setChanged();
			super.notifyObservers(arg);
		}
	};

	/**
	 * Table and column names of the category mapping, shared within the package.
	 */
	static final String ID = "id";

	static final String POSITION = "pos";

	static final String TABLE_NAME = "pcm_category";

	static final String SUPPLIER_ID = "supplier_id";

	static final String PARENT_ID = "parent_category_id";

	/**
	 * Sorts by getName, so a root sorts by its supplier's label; a null name on the first argument
	 * throws NullPointerException from compareTo.
	 */
	public static class NameComparator implements Comparator {

		public int compare(Object obj, Object obj1) {
			return ((Category) obj).getName()
					.compareTo(((Category) obj1).getName());
		}
	}

	public final static String RESTRICTED_LABEL = "Restricted";
	public final static String PUBLIC_LABEL = "Public";

	/**
	 * Immutable result of calcStatistics; childrenCount covers all descendants, not only direct
	 * children, because it is the subtree size minus the category itself.
	 */
	public static class CategoryStatistics {

		private int childrenCount;
		private int reqCount;
		private int propCount;
		private int newsCount;

		public int getChildrenCount() {
			return childrenCount;
		}

		public int getNewsCount() {
			return newsCount;
		}

		public int getPropCount() {
			return propCount;
		}

		public int getReqCount() {
			return reqCount;
		}

		public CategoryStatistics(int childrenCount, int reqCount,
				int propCount, int newsCount) {
			this.childrenCount = childrenCount;
			this.reqCount = reqCount;
			this.propCount = propCount;
			this.newsCount = newsCount;
		}
	}

	public List getChildCategories() {
		return childCategories;
	}

	public void setChildCategories(List childCategories) {
		this.childCategories = childCategories;
	}

	public List getClientCategories() {
		return clientCategories;
	}

	public void setClientCategories(List clientCategories) {
		this.clientCategories = clientCategories;
	}

	public List getPostByEmailSettings() {
		return postByEmailSettings;
	}

	public void setPostByEmailSettings(List postByEmailSettings) {
		this.postByEmailSettings = postByEmailSettings;
	}

	public List getCategoryOptions() {
		return categoryOptions;
	}

	public void setCategoryOptions(List categoryOptions) {
		this.categoryOptions = categoryOptions;
	}

	public List getNews() {
		return news;
	}

	public void setNews(List news) {
		this.news = news;
	}

	public List getProposals() {
		return proposals;
	}

	public void setProposals(List proposals) {
		this.proposals = proposals;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Any stored name on a root category is ignored here in favour of the supplier's label.
	 */
	public String getName() {
		if (isRoot())
			// le categorie "root", ovvero quelle che non hanno madre, hanno
			// il nome definito dal fornitore
			return getSupplier().getSupplierData().getCategoriesLabel();
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getRestriction() {
		return restriction;
	}

	public void setRestriction(int restriction) {
		this.restriction = restriction;
	}

	public Date getUpdated() {
		return updated;
	}

	public void setUpdated(Date updated) {
		this.updated = updated;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public Organisation getSupplier() {
		return supplier;
	}

	public void setSupplier(Organisation supplier) {
		this.supplier = supplier;
	}

	public Category getParent() {
		return parent;
	}

	public void setParent(Category parent) {
		this.parent = parent;
	}

	public String toString() {
		return new ToStringBuilder(this).append("id", getId()).toString();
	}

	/**
	 * Identity is the id alone, so two different unsaved categories whose ids are both null
	 * compare equal, because EqualsBuilder treats two nulls as equal.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof Category))
			return false;
		Category castOther = (Category) other;
		return new EqualsBuilder().append(this.getId(), castOther.getId())
				.isEquals();
	}

	public int hashCode() {
		return new HashCodeBuilder().append(getId()).toHashCode();
	}

	/**
	 * A category is a root exactly when it has no parent.
	 */
	public boolean isRoot() {
		boolean z = false;
		if (getParent() == null) {
			z = true;
		}
		return z;
	}

	public static void addCacheObserver(Observer o) {
		cache.addObserver(o);
	}

	public boolean isDescendantOrSelfOf(Category cat) {
		boolean z = false;
		if (this.equals(cat) || this.isDescendantOf(cat))
			z = true;
		return z;
	}

	/**
	 * Walks up through the ancestors only, so a category is not its own descendant; the comparison
	 * uses id equality.
	 */
	public boolean isDescendantOf(Category cat) {
		for (Category c = this.getParent(); c != null; c = c.getParent())
			if (c.equals(cat))
				return true;
		return false;
	}

	/**
	 * Joins the names with "/", e.g. a path of root, Books, Novels gives "<supplier
	 * label>/Books/Novels"; path.get(0) needs a non-empty list, which getFullPath always supplies.
	 */
	public String pathToString2(List path) {
		StringBuffer sb = new StringBuffer();
		sb.append(((Category) path.get(0)).getName());
		for (Iterator it = path.subList(1, path.size()).iterator(); it
				.hasNext(); sb.append("/").append(
				((Category) it.next()).getName()))
			;
		return sb.toString();
	}

	public String getFullPathStr() {
		return pathToString2(getFullPath());
	}

	/**
	 * The for-update clause runs after each body, so cat is assigned before it is appended; every
	 * name, including the last, is escaped and followed by sep, so the result ends with sep.
	 */
	public String pathToHTML(List path, String sep) {
		StringBuffer sb = new StringBuffer();
		Category cat;
		for (Iterator it = path.iterator(); it.hasNext(); sb.append(
				Utils.xmlEscape(cat.getName())).append(sep))
			cat = (Category) it.next();

		return sb.toString();
	}

	/**
	 * Ancestors are rendered by pathToHTML, each followed by " > ", and the category itself is
	 * added in bold; for a root the sublist is empty and only "<b>name</b>" remains.
	 */
	public String getFullPathHTML() {
		List path = getFullPath();
		return (new StringBuffer())
				.append(
						pathToHTML(path.subList(0, path.size() - 1), " > "))
				.append("<b>").append(Utils.xmlEscape(getName())).append(
						"</b>").toString();
	}

	/*
	 * restituisce html per creare il path per raggiungere la categoria le
	 * categorie sono linkate se linkCurrent è true, anche la categoria che
	 * stiamo ricercando sarà linkata, altrimenti solo le madri di questa
	 * linkCurrent è false, di default
	 */
	public String getLinkedPathHTML(String urlPath, String seperator,
			boolean linkCurrent) {
		// Lista contenente le categorie madri di questa (escluda se stessa)
		List path = getFullPath().subList(0, getFullPath().size() - 1);
		StringBuffer sb = new StringBuffer();
		String catName = "";
		String catId = "";
		String linkHTML = "";
		Category currentCat;
		// Each ancestor, root first, becomes an anchor whose href is urlPath followed by the
		// category id, followed by the separator and a newline.
		for (Iterator it = path.iterator(); it.hasNext();) {
			currentCat = (Category) it.next();
			catName = Utils.xmlEscape(currentCat.getName());
			catId = currentCat.getId().toString();
			linkHTML = (new StringBuffer("<a href='")).append(urlPath).append(
					catId).append("'>").append(catName).append("</a> ").append(
					seperator).append('\n').toString();
			sb.append(linkHTML);

		}
		// linkCurrent chooses whether the final bold name is also wrapped in an anchor to urlPath
		// plus this category's id.
		if (linkCurrent) {
			catName = Utils.xmlEscape(this.getName());
			catId = this.getId().toString();
			linkHTML = (new StringBuffer("<a href='")).append(urlPath).append(
					catId).append("'><b>").append(catName)
					.append("</a></b>\n").toString();
			sb.append(linkHTML);
		} else {
			linkHTML = (new StringBuffer("<b>")).append(Utils.xmlEscape(this.getName())).append(
					"</b>\n").toString();
			sb.append(linkHTML);
		}
		return sb.toString();

	}

	/**
	 * Same as the three-argument form with the current category left unlinked.
	 */
	public String getLinkedPathHTML(String urlPath, String seperator) {
		return getLinkedPathHTML(urlPath, seperator, false);
	}
	
	
	/**
	 * Builds the list root-first by prepending each ancestor in turn, e.g. a grandchild yields
	 * [root, child, grandchild]; the list is never empty and always ends with this.
	 */
	public List getFullPath() {
		LinkedList path = new LinkedList();
		path.add(this);
		Category c = this.getParent();
		while (c != null) {
			path.addFirst(c);
			c = c.getParent();
		}
		return path;
	}

	/**
	 * The ids are in the same root-first order as getFullPath.
	 */
	public List getFullPathIds() {
		List path = getFullPath();
		List pathIds = new ArrayList(path.size());
		for (Iterator it = path.iterator(); it.hasNext(); pathIds
				.add(((Category) it.next()).getId()))
			;
		return pathIds;
	}

	private final static void adjustSpaceAt(Integer supplierId, int position,
			int delta, Connection con) throws SQLException {
		con
				.createStatement()
				.execute(
						(new StringBuffer("UPDATE pcm_category SET "))
								.append("pos").append("=").append("pos").append(
										delta >= 0 ? "+" + delta : delta
												+ "").append(" WHERE ").append(
										"supplier_id").append("=").append(
										supplierId).append(" AND pos").append(
										">=").append(position).toString());
	}

	/**
	 * Shifts pos by delta for the listed ids of one supplier, e.g. ids [4,7] and delta -2 give
	 * "UPDATE pcm_category SET pos=pos-2 WHERE supplier_id=<id> AND id IN (4,7)"; a positive delta
	 * needs the explicit "+", while a negative one brings its own minus sign.
	 */
	private final static void adjustPositions(Integer supplierId, List ids,
			int delta, Connection con) throws SQLException {
		StringBuffer idlist = new StringBuffer();
		for (Iterator iter = ids.iterator(); iter.hasNext();) {
			idlist.append(iter.next().toString());
			if (iter.hasNext())
				idlist.append(',');
		}

		con
				.createStatement()
				.execute(
						(new StringBuffer("UPDATE pcm_category SET "))
								.append("pos").append("=").append("pos").append(
										delta > 0 ? "+" + delta : delta + "")
								.append(" WHERE ").append("supplier_id").append(
										"=").append(supplierId).append(" AND ")
								.append("id").append(" IN (").append(
										idlist.toString()).append(')')
								.toString());
	}

	/**
	 * Shifts every category of the supplier whose pos lies in the half-open range [rangeStart,
	 * rangeEnd).
	 */
	private final static void adjustPositionRange(Integer supplierId,
			int rangeStart, int rangeEnd, int delta, Connection con)
			throws SQLException {
		con
				.createStatement()
				.execute(
						(new StringBuffer("UPDATE pcm_category SET "))
								.append("pos").append("=").append("pos").append(
										delta > 0 ? "+" + delta : delta + "")
								.append(" WHERE ").append("supplier_id").append(
										"=").append(supplierId).append(" AND ")
								.append("pos").append(">=").append(rangeStart)
								.append(" AND ").append("pos").append("<")
								.append(rangeEnd).toString());
	}

	/**
	 * Scans the parent's children in tree order and returns the one just before this, or null when
	 * this is first, absent, or the parent has no children list.
	 */
	public Category getPrevSibling() throws Exception {
		Category parent = getParent();

		CategoryTree ct = getSupplier().getCategoryTree();
		TreeNode node = ct.getSubTree(parent);

		List ch = node.getChildren();
		if (ch != null) {
			Category previous = null, c;
			for (Iterator iter = ch.iterator(); iter.hasNext();) {
				TreeNode childNode = (TreeNode) iter.next();
				c = (Category) childNode.getData();
				if (c.equals(this))
					return previous;
				previous = c;
			}

			return null;
		}
		return null;
	}

	/**
	 * Returns the child after this in the parent's children list, or null when this is last or not
	 * found.
	 */
	public Category getNextSibling() throws Exception {
		Category parent = getParent();

		CategoryTree ct = getSupplier().getCategoryTree();
		TreeNode node = ct.getSubTree(parent);

		List ch = node.getChildren();
		if (ch != null) {
			for (Iterator iter = ch.iterator(); iter.hasNext();) {
				TreeNode childNode = (TreeNode) iter.next();
				Category c = (Category) childNode.getData();
				if (c.equals(this))
					if (iter.hasNext())
						return (Category) ((TreeNode) iter.next()).getData();
					else
						return null;
			}

			return null;
		}
		return null;
	}

	/**
	 * Swaps this subtree with the previous sibling's subtree, e.g. previous at 3-5 (three ids) and
	 * this at 6-7 (two ids): this moves by -3 to 3-4 and the previous subtree by +2 to 5-7.
	 * Autocommit is turned off so that both updates commit or roll back together, and the
	 * SQLException is rethrown after the rollback. Observers are notified after the commit, even
	 * when there is no sibling.
	 */
	public void moveUp() throws Exception {
		Session session = HibernateUtil.currentSession();
		Connection con = session.connection();
		con.setAutoCommit(false);

		try {
			Category c = getPrevSibling();
			if (c != null) {
				Integer supplierId = getSupplier().getId();
				CategoryTree ct = getSupplier().getCategoryTree();

				List prevIds = ct.getSubTreeIds(c);
				List thisIds = ct.getSubTreeIds(this);
				adjustPositions(supplierId, thisIds, -prevIds.size(), con);
				adjustPositions(supplierId, prevIds, thisIds.size(), con);
			}
			con.commit();
		} catch (SQLException sqle) {
			con.rollback();
			throw sqle;
		}

		cache.notifyObservers(this);
	}

	/**
	 * Mirror of moveUp, e.g. this at 3-4 and the next subtree at 5-7: this moves by +3 to 6-7 and
	 * the next subtree by -2 to 3-4.
	 */
	public void moveDown() throws Exception {
		Session session = HibernateUtil.currentSession();
		Connection con = session.connection();
		con.setAutoCommit(false);

		try {
			Category c = getNextSibling();
			if (c != null) {
				Integer supplierId = getSupplier().getId();
				CategoryTree ct = getSupplier().getCategoryTree();

				List nextIds = ct.getSubTreeIds(c);
				List thisIds = ct.getSubTreeIds(this);
				adjustPositions(supplierId, thisIds, nextIds.size(), con);
				adjustPositions(supplierId, nextIds, -thisIds.size(), con);
			}
			con.commit();
		} catch (SQLException sqle) {
			con.rollback();
			throw sqle;
		}

		cache.notifyObservers(this);
	}

	/**
	 * Returns the branch of the category from the supplier's category tree
	 */
	public static List listCategoriesBranch(Category category) throws Exception {
		return category.getSupplier().getCategoryTree()
				.getBranch(category);
	}

	/**
	 * A category is private if it or any ancestor is private, e.g. a public child of a private
	 * parent is effectively private.
	 */
	public int getEffectiveRestriction() {
		if (this.restriction == RESTRICTION_PRIVATE)
			return RESTRICTION_PRIVATE;
		for (Category c = getParent(); c != null; c = c.getParent())
			if (c.getRestriction() == RESTRICTION_PRIVATE)
				return RESTRICTION_PRIVATE;

		return RESTRICTION_PUBLIC;
	}

	/**
	 * Reflects only this category's own setting, unlike getEffectiveRestrictionLabel, which also
	 * takes the ancestors into account.
	 */
	public String getRestrictionLabel() {
		return getRestriction() == RESTRICTION_PRIVATE ? RESTRICTED_LABEL
				: PUBLIC_LABEL;
	}

	public String getEffectiveRestrictionLabel() {
		return getEffectiveRestriction() == RESTRICTION_PRIVATE ? RESTRICTED_LABEL
				: PUBLIC_LABEL;
	}

	/**
	 * Depth by recursion through the parents: a root is 0 and its child is 1.
	 */
	public int getLevel() {
		if (isRoot())
			return 0;
		else {
			return getParent().getLevel() + 1;
		}
	}

	/**
	 * Both ranges are computed from the old positions. When the parent comes later, e.g. this
	 * subtree at 2-3 and the parent at 6, the range [4,7) shifts by -2, the parent lands at 4 and
	 * the branch then moves by +3 to 5-6. When the parent comes earlier, e.g. the parent at 1 and
	 * this at 5-6, the range [2,5) shifts by +2 and the branch moves by -3 to 2-3. setParent must
	 * run before updateParent, which reads getParent.
	 */
	public void placeAsFirstChildOf(Category parent) throws Exception {
		CategoryTree ct = getSupplier().getCategoryTree();
		List branchIds = ct.getSubTreeIds(this);

		int rangeStart = 0;
		int rangeEnd = 0;
		int delta = 0;
		if (parent.getPosition() > getPosition()) {
			rangeStart = getPosition() + branchIds.size();
			rangeEnd = parent.getPosition() + 1;
			delta = -branchIds.size();
		} else {
			rangeStart = parent.getPosition() + 1;
			rangeEnd = getPosition();
			delta = branchIds.size();
		}

		setParent(parent);

		Session session = HibernateUtil.currentSession();
		Connection con = session.connection();
		con.setAutoCommit(false);
		try {
			updateParent(con);
			swapRanges(rangeStart, rangeEnd, delta, branchIds, con);
			con.commit();
		} catch (SQLException sqle) {
			con.rollback();
			throw sqle;
		}

		cache.notifyObservers(this);
	}

	/**
	 * Writes getParent().getId() into parent_category_id, so it needs a non-null parent that has
	 * already been set in memory.
	 */
	private final void updateParent(Connection con) throws SQLException {
		con.createStatement().execute(
				(new StringBuffer("UPDATE pcm_category SET ")).append("parent_category_id").append("=").append(
						getParent().getId()).append(" WHERE ").append("id")
						.append("=").append(getId()).toString());
	}

	/**
	 * Does nothing when the target is this category itself or is already its previous sibling.
	 */
	public void placeAfter(Category placeAfter) throws Exception {
		if (!this.equals(placeAfter)
				&& !placeAfter.equals(getPrevSibling())) {
			CategoryTree ct = getSupplier().getCategoryTree();
			List branchIds = ct.getSubTreeIds(this);
			List targetBranchIds = ct.getSubTreeIds(placeAfter);

			int rangeStart = 0;
			int rangeEnd = 0;
			int delta = 0;
			// Example: this subtree takes positions 2-3 and the target subtree 6-8. The range
			// [4,9) shifts by -2. The branch then moves by +5 to 7-8, right after the target
			// subtree. A target whose subtree holds this one, such as the parent, ends after it too.
			if (placeAfter.getPosition() + targetBranchIds.size() > getPosition()) {
				rangeStart = getPosition() + branchIds.size();
				rangeEnd = placeAfter.getPosition() + targetBranchIds.size();
				delta = -branchIds.size();
			} else {
				// Target earlier, e.g. the target subtree at 1-2 and this at 5-6: the range [3,5)
				// shifts by +2 and the branch moves by -2 to 3-4.
				rangeStart = placeAfter.getPosition() + targetBranchIds.size();
				rangeEnd = getPosition();
				delta = branchIds.size();
			}

			// The moved category becomes a sibling of the target by sharing its parent.
			setParent(placeAfter.getParent());

			Session session = HibernateUtil.currentSession();
			Connection con = session.connection();
			con.setAutoCommit(false);
			try {
				updateParent(con);
				swapRanges(rangeStart, rangeEnd, delta, branchIds, con);
				con.commit();
			} catch (SQLException sqle) {
				con.rollback();
				throw sqle;
			}

			cache.notifyObservers(this);
		}
	}

	/**
	 * Shifts the range between the old and new place by delta, then moves the branch the opposite
	 * way by the range length. The branch ids lie just outside the range, so the first update does
	 * not touch them. An empty range, where start is not below end, leaves the database untouched.
	 */
	private final void swapRanges(int positionStart, int positionEnd,
			int delta, List ids, Connection con) throws SQLException {
		Integer supplierId = getSupplier().getId();
		if (positionStart < positionEnd) {
			adjustPositionRange(supplierId, positionStart, positionEnd, delta,
					con);
			adjustPositions(supplierId, ids, -1 * (delta > 0 ? 1 : -1)
					* (positionEnd - positionStart), con);
		}
	}

	/**
	 * Returns the supplier's categories in pos order, which under the contiguous-subtree layout
	 * lists each parent before its descendants.
	 */
	public static List getSupplierCategories(Integer supplierId)
			throws HibernateException {
		return HibernateGet
				.getMany(
						"select c from com.selsarel.da.Category c where c.supplier.id=? "
								+ "order by c.position", supplierId.intValue());
	}

	public static Category get(Integer id) throws HibernateException {
		Category cat = (Category) HibernateGet.getOne(
				"select c from com.selsarel.da.Category c where c.id=?", id
						.intValue());
		return cat;
	}

	/**
	 * Non-numeric text, and also null, makes the Integer constructor throw NumberFormatException,
	 * which is turned into a null result.
	 */
	public static Category get(String id) throws HibernateException {
		try {
			return get(new Integer(id));
		} catch (NumberFormatException nfe) {
			return null;
		}
	}

	/**
	 * When the user has no stored options for this category, a new CategoryOptions is built with
	 * all four watch modes set to MODE_NOWATCH, and the result of its getEffective call is
	 * returned.
	 */
	public CategoryOptions getUserOptions(User user) throws HibernateException {
		CategoryOptions co = (CategoryOptions) HibernateGet
				.getOne(
						"select co from com.selsarel.da.CategoryOptions co "
								+ " where co.user.id=? and co.category.id=?",
						new Object[] { user.getId(), this.getId() },
						new Type[] { Hibernate.INTEGER, Hibernate.INTEGER });
		if (co == null) {
			co = new CategoryOptions(user, this, WatchMode.MODE_NOWATCH,
					WatchMode.MODE_NOWATCH, WatchMode.MODE_NOWATCH,
					WatchMode.MODE_NOWATCH);
			co = co.getEffective();
		}
		return co;
	}

	public List getRequests() {
		return requests;
	}

	public void setRequests(List requests) {
		this.requests = requests;
	}

	public String toXML() {
		return toXML("category");
	}

	/**
	 * Wraps toXMLInner in an element with the given tag name; closeup ends the open element.
	 */
	public String toXML(String tagName) {
		XMLWriter xw = new XMLWriter();
		xw.openTag(tagName);
		toXMLInner(xw);
		xw.closeup();
		return xw.toString();
	}

	/**
	 * The id attribute is empty for an unsaved category. name is the raw field, so a root's
	 * supplier label appears only inside path. Each parent is written through its own toXMLInner,
	 * so the ancestors nest one inside another up to the root, and an absent supplier or parent
	 * leaves an empty element.
	 */
	public void toXMLInner(XMLWriter xw) {
		xw.attr("id", id != null ? id.toString() : "").entag("name", name)
				.entag("description", description).entag("position", position)
				.entag("restriction", restriction).entag("updated", updated)
				.entag("created", created).entag("path", getFullPathStr());

		xw.openTag("supplier");
		if (supplier != null)
			supplier.toXMLInner(xw);
		xw.closeTag();

		xw.openTag("parent");
		if (parent != null)
			parent.toXMLInner(xw);
		xw.closeTag();
	}

	/**
	 * The subtree ids include this category, so each count covers the category and all its
	 * descendants. Each of the three HQL counts also filters on the supplier id. The children
	 * count subtracts one for the category itself.
	 */
	public CategoryStatistics calcStatistics() throws Exception {
		List childIds = CategoryTree.getTreeForSupplier(this.getSupplier())
				.getSubTreeIds(this);
		int reqCount = 0;
		int propCount = 0;
		int newsCount = 0;
		Session session = HibernateUtil.currentSession();
		Query reqQuery = session
				.createQuery("select count(*) from com.selsarel.da.request.Request r "
						+ "where r.supplier.id=:supId and r.category.id in (:catIds)");
		reqQuery.setParameter("supId", getSupplier().getId());
		reqQuery.setParameterList("catIds", childIds);
		reqCount = ((Integer) reqQuery.iterate().next()).intValue();

		Query propQuery = session
				.createQuery("select count(*) from com.selsarel.da.proposal.Proposal p "
						+ "where p.supplier.id=:supId and p.category.id in (:catIds)");
		propQuery.setParameter("supId", getSupplier().getId());
		propQuery.setParameterList("catIds", childIds);
		propCount = ((Integer) propQuery.iterate().next()).intValue();

		Query newsQuery = session
				.createQuery("select count(*) from com.selsarel.da.news.News n "
						+ "where n.supplier.id=:supId and n.category.id in (:catIds)");
		newsQuery.setParameter("supId", getSupplier().getId());
		newsQuery.setParameterList("catIds", childIds);
		newsCount = ((Integer) newsQuery.iterate().next()).intValue();

		return new CategoryStatistics(childIds.size() - 1, reqCount, propCount,
				newsCount);
	}

	/**
	 * No-argument constructor used by Hibernate to instantiate persisted rows.
	 */
	public Category() {
	}

	/**
	 * Sets only the owner and the parent; name, position and the other fields are filled in
	 * afterwards.
	 */
	public Category(Organisation supplier, Category parent) {
		this.supplier = supplier;
		this.parent = parent;
	}

	private Integer id;
	private String name;
	private String description;
	/**
	 * Slot in the supplier-wide ordering; the move methods change it through SQL and do not update
	 * this field.
	 */
	private int position;
	private int restriction;
	private Date updated;
	private Date created;
	private Organisation supplier;
	private Category parent;
	private List requests;
	private List proposals;
	private List news;
	private List categoryOptions;
	private List postByEmailSettings;
	private List clientCategories;
	private List childCategories;

}
