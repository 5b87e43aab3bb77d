/*
 * Defines three columns for the post-by-email list: server, protocol and username. It registers
 * each under its sort parameter in a static map that all instances share. The server column is the
 * default, and the map is filled by the constructor.
 */
package com.selsarel.web.email;

import com.selsarel.web.TableHeaderOptions;

import java.util.HashMap;
import java.util.Map;

public class PostByEmailFieldListTableHeader extends TableHeaderOptions
{
  public static final HeaderInfo server = new HeaderInfo("Server",
      "server", "server", true);

  public static final HeaderInfo protocol = new HeaderInfo("Protocol",
      "protocol", "proto", true);

  public static final HeaderInfo username = new HeaderInfo("User Name",
      "username", "username", true);

  private static Map sortMapping = new HashMap();

  public Map getSortMapping()
  {
    return sortMapping;
  }

  public HeaderInfo getDefault()
  {
    return server;
  }

  private final void init()
  {

    // Putting entries again on later constructions replaces them with the same values. The map
    // stays at three entries.
    sortMapping.put(server.getSortParam(), server);
    sortMapping.put(protocol.getSortParam(), protocol);
    sortMapping.put(username.getSortParam(), username);

  }

  public PostByEmailFieldListTableHeader()
  {
    super();
    init();
  }
}
