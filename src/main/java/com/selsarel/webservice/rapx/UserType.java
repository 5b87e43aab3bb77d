/*
 * Type-safe enumeration of user types backed by fixed strings. Each constructor call registers the
 * instance in a static map keyed by its string. fromValue and fromString look values up there, and
 * unknown or null strings raise IllegalStateException. Identity equals still works across
 * serialization because readResolve returns the registered instance.
 */
package com.selsarel.webservice.rapx;

/**
 * User type enumeration.
 */
public class UserType implements java.io.Serializable {
    private java.lang.String _value_;
    /**
     * Declared before the constants so the map exists when each constructor adds itself. Moving it
     * after them would make those constructors throw NullPointerException.
     */
    private static java.util.HashMap _table_ = new java.util.HashMap();

    // Constructor
    protected UserType(java.lang.String value) {
        _value_ = value;
        _table_.put(_value_,this);
    }

    public static final java.lang.String _Ordinary = "Ordinary";
    public static final java.lang.String _Template = "Template";
    public static final java.lang.String _AwaitingConfirmation = "AwaitingConfirmation";
    public static final java.lang.String _Deleted = "Deleted";
    public static final java.lang.String _Anonymous = "Anonymous";
    public static final UserType Ordinary = new UserType(_Ordinary);
    public static final UserType Template = new UserType(_Template);
    public static final UserType AwaitingConfirmation = new UserType(_AwaitingConfirmation);
    public static final UserType Deleted = new UserType(_Deleted);
    public static final UserType Anonymous = new UserType(_Anonymous);
    public java.lang.String getValue() { return _value_;}
    public static UserType fromValue(java.lang.String value)
          throws java.lang.IllegalStateException {
        // Exact match only: "Deleted" returns Deleted, while "deleted" throws.
        UserType enumeration = (UserType)
            _table_.get(value);
        if (enumeration==null) throw new java.lang.IllegalStateException();
        return enumeration;
    }
    public static UserType fromString(java.lang.String value)
          throws java.lang.IllegalStateException {
        return fromValue(value);
    }
    public boolean equals(java.lang.Object obj) {return (obj == this);}
    public int hashCode() { return toString().hashCode();}
    public java.lang.String toString() { return _value_;}
    public java.lang.Object readResolve() throws java.io.ObjectStreamException { return fromValue(_value_);}
}
