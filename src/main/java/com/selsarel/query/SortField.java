package com.selsarel.query;

/**
 * This class represents a field that you can use to sort a query response 
 */
public class SortField{
    private Field field;
    private boolean ascending;
    
    /**
     * Ascending adds nothing, since ascending is the SQL default; descending appends " DESC". A
     * null field throws NullPointerException here.
     */
    public String toString(){
        return new StringBuffer().append(field.toString())
        .append(ascending? "": " DESC")
        .toString();
    }

    public boolean isAscending() {
        return ascending;
    }

    public Field getField() {
        return field;
    }

    /**
     * The default value of true will sort from smallest to largest. Setting ascending to false will do the opposite and sort largest to smallest (e.g. descending order)
     * @param b
     */
    public void setAscending(boolean b) {
        ascending = b;
    }

    public void setField(Field field) {
        this.field = field;
    }

    /**
     * Package-private, so sort fields are only built inside com.selsarel.query; this form defaults to
     * ascending.
     */
    SortField(Field field){
        this.field = field;
        this.ascending = true;
    }

    SortField(Field field, boolean ascending ) {
        this.field = field;
        this.ascending = ascending;
    }
}
