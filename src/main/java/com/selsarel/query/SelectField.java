/*
 * Holds one select-list entry, a field name with an optional alias, and renders it as the name
 * alone or the name, a space and the alias.
 */
package com.selsarel.query;

/** This class represents a field in a select statement */
public class SelectField {
    private String fieldName;
    private String fieldAlias;
    
    public String toString(){
        // Only a null alias drops the space, so an empty alias still gives "id ".
        if (fieldAlias!=null) {
            return new StringBuffer().append(fieldName)
                    .append(' ')
                    .append(fieldAlias)
                    .toString();
        }
        else {
            return fieldName ;    
        }
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldAlias(String string) {
        fieldAlias = string;
    }

    public void setFieldName(String string) {
        fieldName = string;
    }

    /**
     * A null name with a null alias makes toString return null.
     */
    public SelectField(String fieldName, String fieldAlias) {
        super();
        this.fieldName = fieldName;
        this.fieldAlias = fieldAlias;
    }

}
