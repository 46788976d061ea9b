/*
 * Carries a buyer's profile values in short-named fields that are set once by the constructor.
 * Getters return all of them except the last name in l, which has no getter.
 */
package com.belrinia.buyer.api.model;

public class BuyerProfile {

    String f;
    String l ;
    String e ;
    String m ;
    String d ;
    boolean mr ;
    String a ;

    public BuyerProfile(String name, String lastName, String email, String mobile, String dob, boolean maritalStatus, String anniversary) {
        this.f = name;
        this.l = lastName;
        this.e = email;
        this.m = mobile;
        this.d = dob;
        this.mr = maritalStatus;
        this.a = anniversary;
    }

    public String getAnniversary() {       return a; }
    public String getDOB() {     return d;      }
    public String getEmail() {      return e;      }
    /**
     * The marital status here is a boolean, not text.
     */
    public boolean getMatrialStaus() {      return mr;      }
    public String getMobile() {        return m;      }
    public String getName() {        return f;       }
}
