/*
 * Static helpers that turn lists of domain objects into lists of view wrappers sharing one role,
 * keeping the input order. Each method returns null, not an empty list, for a null or empty input,
 * so callers and templates must test for null.
 */
package com.selsarel.customviews.wrappers;

import com.selsarel.Role;
import com.selsarel.da.Category;
import com.selsarel.da.request.Request;
import com.selsarel.da.request.RequestAttachment;
import com.selsarel.da.request.RequestComment;
import com.selsarel.index.GlobalSearcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListWrapper {
        
    /**
     * Every element must be a Request; any other type fails with ClassCastException during the
     * loop.
     */
    public static List wrapRequests(List requests, Role role) {
        if (requests != null && requests.size() > 0) {
            // Sized to the input, so the result holds exactly one wrapper per element.
            List wrapped = new ArrayList(requests.size());
            for (Iterator i = requests.iterator(); i.hasNext();) {
                wrapped.add(new RequestWrapper((Request) i.next(), role));
            }
            return wrapped;
        }
        else {
            return null;
        }
    }

    /**
     * Elements must be GlobalSearcher.Result objects.
     */
    public static List wrapSearchResults(List searchResults, Role role) {
        if (searchResults != null && searchResults.size() > 0) {
            List wrapped = new ArrayList(searchResults.size());
            for (Iterator i = searchResults.iterator(); i.hasNext();) {
                wrapped.add(new SearchResultWrapper((GlobalSearcher.Result) i.next(), role));
            }
            return wrapped;
        }
        else {
            return null;
        }
    }

    public static List wrapRequestComments(List requestComments, Role role) {
        if (requestComments != null && requestComments.size() > 0) {
            List wrapped = new ArrayList(requestComments.size());
            for (Iterator i = requestComments.iterator(); i.hasNext();) {
                wrapped.add(new RequestCommentWrapper((RequestComment) i.next(), role));
            }
            return wrapped;
        }
        else {
            return null;
        }
    }

    /**
     * Same rule as the other helpers: an empty attachment list yields null.
     */
    public static List wrapRequestAttachments(List requestAttachments, Role role) {
        if (requestAttachments != null && requestAttachments.size() > 0) {
            List wrapped = new ArrayList(requestAttachments.size());
            for (Iterator i = requestAttachments.iterator(); i.hasNext();) {
                wrapped.add(new RequestAttachmentWrapper((RequestAttachment) i.next(), role));
            }
            return wrapped;
        }
        else {
            return null;
        }
    }

    /**
     * Each CategoryWrapper gets the same role, so permission-dependent output matches across the
     * list.
     */
    public static List wrapCategories(List categories, Role role) {
        if (categories != null && categories.size() > 0) {
            List wrapped = new ArrayList(categories.size());
            for (Iterator i = categories.iterator(); i.hasNext();) {
                wrapped.add(new CategoryWrapper((Category) i.next(), role));
            }
            return wrapped;
        }
        else {
            return null;
        }
    }
}
