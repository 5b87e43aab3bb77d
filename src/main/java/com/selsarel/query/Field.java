package com.selsarel.query;

/** This class represents a field of a query: an HQL expression such as "r.timestamp" */
public class Field {
    private String expression;

    public Field(String expression) {
        this.expression = expression;
    }

    /**
     * Returns the expression unchanged, so it can be put into HQL text as is.
     */
    public String toString() {
        return expression;
    }
}
