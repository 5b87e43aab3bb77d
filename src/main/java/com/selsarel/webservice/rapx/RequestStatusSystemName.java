/*
 * Type-safe enumeration of request status system names, each backed by a fixed string.
 * Constructing an instance puts it in a static map keyed by its string. fromValue and fromString
 * look names up there and throw IllegalStateException for anything not registered. equals compares
 * identity, so readResolve returns the registered instance after deserialization to keep
 * comparisons working.
 */
package com.selsarel.webservice.rapx;

/**
 * Request status system name enumeration.
 */
public class RequestStatusSystemName implements java.io.Serializable {
    private java.lang.String _value_;
    /**
     * Declared ahead of the constants so the map already exists when their constructors register
     * them. A second instance with the same string would replace the earlier entry.
     */
    private static java.util.HashMap _table_ = new java.util.HashMap();

    // Constructor
    protected RequestStatusSystemName(java.lang.String value) {
        _value_ = value;
        _table_.put(_value_,this);
    }

    public static final java.lang.String _ClientReview = "ClientReview";
    public static final java.lang.String _SupplierReview = "SupplierReview";
    public static final java.lang.String _Unallocated = "Unallocated";
    public static final java.lang.String _Open = "Open";
    public static final java.lang.String _Completed = "Completed";
    public static final java.lang.String _Closed = "Closed";
    public static final java.lang.String _Unknown = "Unknown";
    public static final RequestStatusSystemName ClientReview = new RequestStatusSystemName(_ClientReview);
    public static final RequestStatusSystemName SupplierReview = new RequestStatusSystemName(_SupplierReview);
    public static final RequestStatusSystemName Unallocated = new RequestStatusSystemName(_Unallocated);
    public static final RequestStatusSystemName Open = new RequestStatusSystemName(_Open);
    public static final RequestStatusSystemName Completed = new RequestStatusSystemName(_Completed);
    public static final RequestStatusSystemName Closed = new RequestStatusSystemName(_Closed);
    public static final RequestStatusSystemName Unknown = new RequestStatusSystemName(_Unknown);
    public java.lang.String getValue() { return _value_;}
    /**
     * The lookup is exact and case-sensitive: "Open" returns Open, while "open" or null finds
     * nothing and throws.
     */
    public static RequestStatusSystemName fromValue(java.lang.String value)
          throws java.lang.IllegalStateException {
        RequestStatusSystemName enumeration = (RequestStatusSystemName)
            _table_.get(value);
        if (enumeration==null) throw new java.lang.IllegalStateException();
        return enumeration;
    }
    public static RequestStatusSystemName fromString(java.lang.String value)
          throws java.lang.IllegalStateException {
        // Behaves the same as fromValue, with no trimming or case folding.
        return fromValue(value);
    }
    public boolean equals(java.lang.Object obj) {return (obj == this);}
    public int hashCode() { return toString().hashCode();}
    public java.lang.String toString() { return _value_;}
    public java.lang.Object readResolve() throws java.io.ObjectStreamException { return fromValue(_value_);}
}
