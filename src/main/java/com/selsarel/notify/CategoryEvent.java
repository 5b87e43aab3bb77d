/*
 * Notification event about a category, storing the category's id and name as the event's extra id
 * and extra text.
 */
package com.selsarel.notify;

import com.selsarel.Role;
import com.selsarel.da.Category;

public class CategoryEvent extends NotificationEvent {
	
	protected CategoryEvent() {
	}
	
	public CategoryEvent(String type, Role actor, Category cat) {
		super(type, actor);
		setExtraId(cat.getId());
		setExtra(cat.getName());
	}

}
