/*
 * Saves a client organisation with its user, default user, a private category, a comment and watch
 * options directly through ModelFixture's save, then checks that each finder returns what was
 * saved. The second half grants and revokes the private category through ClientActions with a
 * SupplierUserRole and checks the client's cached category tree. Saves made outside the actions
 * are followed by CategoryTree.invalidateSupplier, so the cached tree picks them up.
 */
package com.selsarel.da;

import static org.junit.Assert.*;

import com.selsarel.HibernateUtil;
import com.selsarel.SupplierUserRole;
import com.selsarel.actions.ClientActions;
import com.selsarel.tree.CategoryTree;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;

/** Client organisations, their users, grants, comments and watch options; the cached client category tree. */
public class ClientModelTest extends ModelFixture {
	/**
	 * An unsaved category under the root with the given restriction and position; callers save it.
	 */
	static Category category(String name, int restriction, int pos) throws Exception {
		Category c = new Category(supplier, supplier.getSupplierData().getRootCategory());
		c.setName(name);
		c.setRestriction(restriction);
		c.setPosition(pos);
		c.setCreated(new Date());
		return c;
	}

	@Test
	public void clientFamilyFindersFindWhatWasSaved() throws Exception {
		User staff = user();
		Organisation org = new Organisation("Client", "Road 2", "c@example.com", "456", null, null, null);
		ClientOrganisation co = new ClientOrganisation(org, supplier);
		User u = new User();
		u.setLogin("client1");
		u.setOrg(org);
		ClientUser cu = new ClientUser(co, u);
		DefaultClientUser du = new DefaultClientUser(co);
		Category priv = category("Private", Category.RESTRICTION_PRIVATE, 20);
		save(new Object[] { org, co, u, cu, du, priv, new ClientComment(co, staff, RequestModelTest.LONG, new Date()),
				new CategoryOptions(u, priv, WatchMode.MODE_VERBOSE, WatchMode.MODE_NORMAL, WatchMode.MODE_NORMAL, WatchMode.MODE_NOWATCH) });
		// The saves bypass the actions, so the cached tree is dropped by hand.
		CategoryTree.invalidateSupplier(supplier.getId());

		assertEquals(co.getId(), supplier.getClientOrg(org).getId());
		assertEquals(cu.getId(), supplier.getClientUserByLogin("client1").getId());
		assertEquals(co.getId(), ClientUser.getById(cu.getId().intValue()).getClientOrg().getId());
		assertEquals(du.getId(), DefaultClientUser.get(co).getId());
		assertEquals(RequestModelTest.LONG, ((ClientComment) co.getComments().get(0)).getComment());
		// The first watch mode given above is the one getReqWatchMode returns.
		assertEquals(WatchMode.MODE_VERBOSE, CategoryOptions.getOptions(u, priv).getReqWatchMode());

		// the cached client tree shows a private category only while it is granted,
		// and follows changes of the supplier's tree
		staff.setCreateClients(true); // granting access manages the client
		// Built after setCreateClients, so the role has the right the grant checks.
		SupplierUserRole role = new SupplierUserRole(staff);
		assertFalse(co.getCategoryTree().hasCategory(priv));
		ClientActions.grantCategoryAccess(co, priv, role);
		assertEquals(Collections.singletonList(priv.getId()), ClientOrganisation.getCategoryIds(supplier.getId(), co.getId()));
		assertTrue(co.getCategoryTree().hasCategory(priv));
		Category pub = category("Public", Category.RESTRICTION_PUBLIC, 21);
		save(new Object[] { pub });
		// pub was saved directly, so the cache is invalidated before checking for it.
		CategoryTree.invalidateSupplier(supplier.getId());
		assertTrue(co.getCategoryTree().hasCategory(pub));
		ClientActions.revokeCategoryAccess(co, priv, role);
		// Nothing invalidates the cache before this check, so the revoke itself has to refresh the
		// client's tree.
		assertFalse(co.getCategoryTree().hasCategory(priv));
		HibernateUtil.closeSession();
	}
}
