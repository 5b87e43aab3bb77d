/*
 * Carries the array of Result objects returned by a bulk account update, one per submitted account
 * in submission order, and describes its single result field to the XML binding layer through a
 * static type description that the serializer and deserializer factories pass on.
 * bulkUpdateAccount first stores a fresh array of the right length and then fills each slot with
 * the indexed setter. Equality and hashing go by array contents, with per-instance guards against
 * recursing into the same object.
 */
package com.selsarel.webservice.userSync;

public class BulkResult implements java.io.Serializable {
    private com.selsarel.webservice.userSync.Result[] result;

    /**
     * Non-null only during an equals call, recording the object under comparison; a re-entrant
     * call with that same object yields true, and any other object yields false.
     */
    private java.lang.Object __equalsCalc = null;
    /**
     * Marks a hashCode call in progress; re-entrant calls return 0, so a cycle cannot loop
     * forever.
     */
    private boolean __hashCodeCalc = false;
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(BulkResult.class);

    static {
        // Maps the class to the BulkResult XML type and the result field to an element of type
        // Result.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://sync.partner.example/userSync.wsdl", "BulkResult"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("result");
        elemField.setXmlName(new javax.xml.namespace.QName("http://sync.partner.example/userSync.wsdl", "result"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://sync.partner.example/userSync.wsdl", "Result"));
        typeDesc.addFieldDesc(elemField);
    }

    public BulkResult() {
    }

    public com.selsarel.webservice.userSync.Result[] getResult() {
        return result;
    }

    /**
     * Sets the result value for this BulkResult.
     */
    public void setResult(com.selsarel.webservice.userSync.Result[] result) {
        this.result = result;
    }

    public com.selsarel.webservice.userSync.Result getResult(int i) {
        // Throws if result has not been set or if i is out of range; nothing here handles bounds.
        return this.result[i];
    }

    public void setResult(int i, com.selsarel.webservice.userSync.Result _value) {
        // Writes into the existing array without resizing it.
        this.result[i] = _value;
    }

    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof BulkResult)) return false;
        BulkResult other = (BulkResult) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Equal when both arrays are null, or when they have the same length and pairwise-equal
        // elements according to Arrays.equals.
        _equals = true && 
        ((this.result==null && other.getResult()==null) || 
         (this.result!=null &&
          java.util.Arrays.equals(this.result, other.getResult())));
        __equalsCalc = null;
        return _equals;
    }

    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // Sums the element hashes onto a starting value of 1, leaving out null slots and nested
        // arrays, so a null or empty array hashes to 1.
        int _hashCode = 1;
        if (getResult() != null) {
            for (int i=0;
                 i<java.lang.reflect.Array.getLength(getResult());
                 i++) {
                java.lang.Object obj = java.lang.reflect.Array.get(getResult(), i);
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
        // Deserialization uses the same static type description, so the field mapping is defined
        // once, in the static block.
        return 
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
