/*
 * Mutable profile holder read by Dorberio; every field is public and each setter just assigns it,
 * so setCustomerAttrs keeps the caller's map itself.
 */
package com.dorberio.knowhow.sdk.model;

import java.util.Map;

public class Customer {
    public String uid;
    public String name;
    public String email;
    public String mobile;
    public Map<String, Object> attrs;

    public void setCustomerAttrs(Map<String, Object> customerAttrs){
        attrs = customerAttrs;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
