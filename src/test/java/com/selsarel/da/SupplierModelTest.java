/*
 * Checks the supplier that ModelFixture inserts under host name model.example.com: its root
 * category, welcome page template file, default status codes and request types. A second test
 * moves two new categories up and down and reads the order back through the supplier's category
 * list.
 */
package com.selsarel.da;

import static org.junit.Assert.*;

import com.selsarel.HibernateUtil;
import com.selsarel.da.news.NewsStatus;
import com.selsarel.da.proposal.ProposalStatus;
import com.selsarel.da.request.RequestStatus;
import com.selsarel.da.request.RequestType;

import java.util.Date;
import java.util.List;

import org.junit.Test;

/** Supplier bootstrap through SupplierData.insert, and the category tree's raw-SQL moves. */
public class SupplierModelTest extends ModelFixture {
	/**
	 * Joins codes with spaces, so statuses with codes 10 and 20 give "10 20"; an element that is
	 * not a request or proposal status is cast to NewsStatus.
	 */
	private static String codes(List statuses) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < statuses.size(); i++) {
			Object s = statuses.get(i);
			sb.append(s instanceof RequestStatus ? ((RequestStatus) s).getCode()
					: s instanceof ProposalStatus ? ((ProposalStatus) s).getCode() : ((NewsStatus) s).getCode()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void insertedSupplierGetsItsDefaults() throws Exception {
		SupplierData sd = SupplierData.getByHostName("model.example.com");
		assertEquals(supplier.getId(), sd.getSupplier().getId());
		assertTrue(Organisation.getSuppliers().contains(supplier));
		Category root = sd.getRootCategory();
		assertTrue(root.isRoot());
		assertTrue(sd.getWelcomePageTemplateFile().exists());
		assertEquals("10 20 30 40 45 50", codes(RequestStatus.getStatusList(supplier)));
		assertEquals("10 20 30 50 60 70 90 91 99", codes(ProposalStatus.getStatusList(supplier)));
		assertEquals("0 1 2", codes(NewsStatus.getStatusList(supplier)));
		assertEquals(20, supplier.getRequestStatusByCode(20).getCode());
		List types = RequestType.getTypes(supplier);
		assertFalse(types.isEmpty());
		assertEquals(((RequestType) types.get(0)).getName(),
				supplier.getRequestTypeByName(((RequestType) types.get(0)).getName()).getName());
	}

	@Test
	public void categoriesMoveUpAndDown() throws Exception {
		Category root = supplier.getSupplierData().getRootCategory();
		Category a = category("A", root, 2), b = category("B", root, 3);
		save(new Object[] { a, b });
		// Loads the cached tree before the move, so the assertion below shows the move updating
		// it.
		supplier.getCategoryTree(); // cached; moves read the tree
		Category.get(b.getId()).moveUp();
		// the move itself tells the tree cache
		assertEquals(b.getId(), ((Category) supplier.getCategoryTree().getChildren(root).get(0)).getId());
		// Dropped before names() so later reads start without the cached tree.
		com.selsarel.tree.CategoryTree.invalidateSupplier(supplier.getId());
		assertTrue(names(), names().startsWith("B A"));
		Category.get(b.getId()).moveDown();
		com.selsarel.tree.CategoryTree.invalidateSupplier(supplier.getId());
		assertTrue(names(), names().startsWith("A B"));
		HibernateUtil.closeSession();
	}

	/**
	 * An unsaved category with a given parent and position; callers save it.
	 */
	private static Category category(String name, Category parent, int pos) {
		Category c = new Category(supplier, parent);
		c.setName(name);
		c.setPosition(pos);
		c.setCreated(new Date());
		return c;
	}

	/**
	 * Skips index 0, which the startsWith checks treat as the root, so a list of root, A, B and
	 * other categories gives "A B ...".
	 */
	private static String names() throws Exception {
		List cats = Category.getSupplierCategories(supplier.getId());
		StringBuffer sb = new StringBuffer();
		for (int i = 1; i < cats.size(); i++) sb.append(((Category) cats.get(i)).getName()).append(' ');
		return sb.toString().trim();
	}
}
