/*
 * Bean holding a single search expression string, which stays null until it is set.
 */
package com.selsarel.customviews.commands;

public class SearchCommand {

    private String searchExpr;


    public String getSearchExpr() {
        return searchExpr;
    }


    public void setSearchExpr(String searchExpr) {
        this.searchExpr = searchExpr;
    }
    
}
