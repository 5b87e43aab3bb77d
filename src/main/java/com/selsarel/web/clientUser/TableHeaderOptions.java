/*
 * Defines the columns of the client users list. Each column is a HeaderInfo constant, and each is
 * registered under its sort parameter in a static map that the base class reads through
 * getSortMapping(). NAME is the default column. The map is filled in the constructor, so it holds
 * nothing until an instance exists.
 */
package com.selsarel.web.clientUser;

import java.util.HashMap;
import java.util.Map;

/**
 *  Maintains the information about columns names and sorting terms used in client
 * users list. Provides access to the set of sorting terms which is supported
 * for the client users list.
 */
public class TableHeaderOptions
    extends com.selsarel.web.TableHeaderOptions {

  public static final HeaderInfo ID = new HeaderInfo("Id",
      "id", "id", true);

  public static final HeaderInfo NAME = new HeaderInfo("Name", "name",
      "user.login", true);

  public static final HeaderInfo PHONE = new HeaderInfo("Phone no.", "phone",
      "user.phone", true);

  public static final HeaderInfo EMAIL = new HeaderInfo("Email", "email",
      "user.email", true);

  public static final HeaderInfo GMT = new HeaderInfo("Time zone", "gmt",
      "user.gmt", true);

  public static final HeaderInfo ENTER_REQS = new HeaderInfo("Requests",
      "reqs", "enterReqs", false);

  public static final HeaderInfo APPROVE_REQS = new HeaderInfo(
      "Approve Requests", "appreqs", "approveReqs", false);

  public static final HeaderInfo COMMIT_PROPS = new HeaderInfo("Proposals",
      "props", "commitProps", false);

  public static final HeaderInfo CREATE_USERS = new HeaderInfo("Users",
      "users", "user.createUsers", false);

  /**
   * Shared by all instances. Each new instance puts the same nine keys again, which replaces the
   * entries and does not add to them. Headers with the same sort param would overwrite each other,
   * and the later one registered would win.
   */
  private static Map sortMapping = new HashMap();

  public Map getSortMapping() {
    return sortMapping;
  }

  public HeaderInfo getDefault() {
    return NAME;
  }

  private final void init() {
    sortMapping.put(ID.getSortParam(), ID);
    sortMapping.put(NAME.getSortParam(), NAME);
    sortMapping.put(PHONE.getSortParam(), PHONE);
    sortMapping.put(EMAIL.getSortParam(), EMAIL);
    sortMapping.put(GMT.getSortParam(), GMT);
    sortMapping.put(ENTER_REQS.getSortParam(), ENTER_REQS);
    sortMapping.put(APPROVE_REQS.getSortParam(), APPROVE_REQS);
    sortMapping.put(COMMIT_PROPS.getSortParam(), COMMIT_PROPS);
    sortMapping.put(CREATE_USERS.getSortParam(), CREATE_USERS);

  }

  public TableHeaderOptions() {
    super();
    // init() must run after super() so the map is filled before the instance is used. Before the
    // first construction the map is empty.
    init();
  }
}
