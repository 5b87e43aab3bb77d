/*
 * Presents one GlobalSearcher.Result to views for a role, adding the date in long and short
 * formats and an escaped title.
 */
package com.selsarel.customviews.wrappers;

import com.selsarel.Role;
import com.selsarel.index.GlobalSearcher;

import java.util.Date;

public class SearchResultWrapper extends ViewObjectWrapper {

    protected GlobalSearcher.Result searchResult;

    public Date getDate() {
        return searchResult.getDate();
    }

    public String getDateLong() {
        return formatDateLong(getDate());
    }
    
    public String getDateShort() {
        return formatDateShort(getDate());
    }

    /**
     * The id and number are Strings here, unlike the Integer id and int number on RequestWrapper.
     */
    public String getId() {
        return searchResult.getId();
    }

    public String getNo() {
        return searchResult.getNo();
    }

    /**
     * The score is passed through as the int that the search result holds.
     */
    public int getScore() {
        return searchResult.getScore();
    }

    public String getTitle() {
        return searchResult.getTitle();
    }

    public String getTitleHTML() {
        return htmlEscape(getTitle());
    }

    public String toString() {
        return searchResult.toString();
    }

    public SearchResultWrapper(GlobalSearcher.Result searchResult, Role role) {
        super(role);
        this.searchResult = searchResult;
    }
}
