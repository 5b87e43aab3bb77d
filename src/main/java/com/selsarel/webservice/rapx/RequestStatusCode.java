/*
 * Type-safe enumeration of request status codes built from fixed integer constants. Each instance
 * registers itself in a static map when constructed, and fromValue and fromString look codes up in
 * that map, so lookups return the registered instances. Because equals compares identity,
 * readResolve swaps a deserialized copy for the registered instance.
 */
package com.selsarel.webservice.rapx;

/**
 * Request status code enumeration.
 */
public class RequestStatusCode implements java.io.Serializable {
    private int _value_;
    /**
     * Must be declared before the constants below. Static initialisers run in order, and each
     * constant's constructor puts itself into this map, so moving the map after them would make
     * those constructors throw NullPointerException.
     */
    private static java.util.HashMap _table_ = new java.util.HashMap();

    // Constructor
    protected RequestStatusCode(int value) {
        _value_ = value;
        _table_.put(new java.lang.Integer(_value_),this);
    }

    public static final int _value10 = 10;
    public static final int _value20 = 20;
    public static final int _value30 = 30;
    public static final int _value40 = 40;
    public static final int _value45 = 45;
    public static final int _value50 = 50;
    public static final RequestStatusCode value10 = new RequestStatusCode(_value10);
    public static final RequestStatusCode value20 = new RequestStatusCode(_value20);
    public static final RequestStatusCode value30 = new RequestStatusCode(_value30);
    public static final RequestStatusCode value40 = new RequestStatusCode(_value40);
    public static final RequestStatusCode value45 = new RequestStatusCode(_value45);
    public static final RequestStatusCode value50 = new RequestStatusCode(_value50);
    public int getValue() { return _value_;}
    public static RequestStatusCode fromValue(int value)
          throws java.lang.IllegalStateException {
        RequestStatusCode enumeration = (RequestStatusCode)
            _table_.get(new java.lang.Integer(value));
        if (enumeration==null) throw new java.lang.IllegalStateException();
        return enumeration;
    }
    public static RequestStatusCode fromString(java.lang.String value)
          throws java.lang.IllegalStateException {
        try {
            // Any failure becomes an IllegalStateException, such as a non-numeric string, null, or
            // a number like 15 that has no instance. For example, "45" parses to 45 and returns
            // value45.
            return fromValue(java.lang.Integer.parseInt(value));
        } catch (java.lang.Exception e) {
            throw new java.lang.IllegalStateException();
        }
    }
    public boolean equals(java.lang.Object obj) {return (obj == this);}
    public int hashCode() { return toString().hashCode();}
    public java.lang.String toString() { return java.lang.String.valueOf(_value_);}
    public java.lang.Object readResolve() throws java.io.ObjectStreamException { return fromValue(_value_);}
}
