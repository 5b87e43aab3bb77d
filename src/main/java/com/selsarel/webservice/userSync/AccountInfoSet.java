/*
 * Holds an array of AccountInfo entries as a serializable bean and registers type metadata that
 * maps its single account field to an XML element; the static getSerializer and getDeserializer
 * hand that metadata to bean serializers. The whole array is read and written through getAccount
 * and setAccount, while the indexed accessors reach into the current array and need it to be set
 * first. equals and hashCode compare and hash by array contents, and each keeps a per-instance
 * flag that stops recursion when object graphs refer back to themselves.
 */
package com.selsarel.webservice.userSync;

public class AccountInfoSet implements java.io.Serializable {
    private com.selsarel.webservice.userSync.AccountInfo[] account;

    /**
     * Holds the object being compared while equals runs, so a nested call reached through the
     * array elements returns at once instead of recursing; it is reset to null once the comparison
     * finishes.
     */
    private java.lang.Object __equalsCalc = null;
    /**
     * Set while hashCode runs; a nested call made during that time returns 0.
     */
    private boolean __hashCodeCalc = false;
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(AccountInfoSet.class);

    static {
        // Binds the class to the AccountInfoSet XML type and the account field to an element of
        // type AccountInfo in the same namespace; the serializer factories below rely on this
        // description.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://sync.partner.example/userSync.wsdl", "AccountInfoSet"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("account");
        elemField.setXmlName(new javax.xml.namespace.QName("http://sync.partner.example/userSync.wsdl", "account"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://sync.partner.example/userSync.wsdl", "AccountInfo"));
        typeDesc.addFieldDesc(elemField);
    }

    public AccountInfoSet() {
    }

    public com.selsarel.webservice.userSync.AccountInfo[] getAccount() {
        return account;
    }

    /**
     * Sets the account value for this AccountInfoSet.
     */
    public void setAccount(com.selsarel.webservice.userSync.AccountInfo[] account) {
        this.account = account;
    }

    public com.selsarel.webservice.userSync.AccountInfo getAccount(int i) {
        // Indexes straight into the stored array, so it throws if no array is set or if i is
        // outside 0 to length minus one.
        return this.account[i];
    }

    public void setAccount(int i, com.selsarel.webservice.userSync.AccountInfo _value) {
        // Replaces one slot in place and never changes the array length, so an array of the needed
        // size must be set first.
        this.account[i] = _value;
    }

    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof AccountInfoSet)) return false;
        AccountInfoSet other = (AccountInfoSet) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Two null arrays count as equal; otherwise Arrays.equals compares the lengths and then
        // each pair of elements with equals, so one null and one non-null array are unequal.
        _equals = true && 
        ((this.account==null && other.getAccount()==null) || 
         (this.account!=null &&
          java.util.Arrays.equals(this.account, other.getAccount())));
        __equalsCalc = null;
        return _equals;
    }

    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // Starts at 1 and adds each element's hash, skipping nulls and nested arrays, so elements
        // hashing to 3 and 5 give 9, and the order of the elements does not change the sum.
        int _hashCode = 1;
        if (getAccount() != null) {
            for (int i=0;
                 i<java.lang.reflect.Array.getLength(getAccount());
                 i++) {
                java.lang.Object obj = java.lang.reflect.Array.get(getAccount(), i);
                if (obj != null &&
                    !obj.getClass().isArray()) {
                    _hashCode += obj.hashCode();
                }
            }
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // Builds a new BeanSerializer on each call from the shared static type description;
        // mechType is not used.
        return 
          new  org.apache.axis.encoding.ser.BeanSerializer(
            _javaType, _xmlType, typeDesc);
    }

    /**
     * Get Custom Deserializer
     */
    public static org.apache.axis.encoding.Deserializer getDeserializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        return 
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
