/*
 * Writes minimal HTML pages whose only content is a script block. The show methods use such a page
 * to call details on the header frame two parent levels up, passing a detail view name and an id
 * query.
 */
package com.selsarel.web;

import java.io.IOException;
import java.io.Writer;

public class ScriptCode {
  public static void makeScriptPage(String code, Writer out) throws IOException {
    // The page text is written in pieces, with no encoding or escaping applied to the code.
    out.write("<");
    out.write("html><");
    out.write("head><script language='javascript'><!--\n");
    out.write(code);
    out.write("//-->\n</script></head><body></body></html>\n");
  }
  
  public static void showRequest(String reqId, Writer out) throws IOException {
    // The id is placed unchanged after "req_id=" inside a single-quoted script string.
    makeScriptPage(new StringBuffer()
      .append("parent.parent.frames.header.details('req_details', 'req_id=")
      .append(reqId)
      .append("');")
      .toString(),
      out);
  }
  
  public static void showProposal(String propId, Writer out) throws IOException {
    makeScriptPage(new StringBuffer()
      .append("parent.parent.frames.header.details('prop_details', 'prop_id=")
      .append(propId)
      .append("');")
      .toString(),
      out);
  }
  
  public static void showNews(String newsId, Writer out) throws IOException {
    makeScriptPage(new StringBuffer()
        .append("parent.parent.frames.header.details('news_details', 'news_id=")
        .append(newsId)
        .append("');")
        .toString(),
        out);    
  }
}
