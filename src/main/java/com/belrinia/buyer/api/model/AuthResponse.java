/*
 * Holds the outcome of an authentication call: a token, a code and error text, the buyer's
 * details, and flags for sign-in and sign-up. Nothing here assigns the fields, so they hold
 * whatever was set from outside and are read only through the getters.
 */
package com.belrinia.buyer.api.model;

import com.belrinia.buyer.model.BuyerDetails;

import java.io.Serializable;

public class AuthResponse implements Serializable {

    public String token ;
    public String code, error;

    BuyerDetails user ;

    boolean signin ;
    boolean signup ;

    public BuyerDetails getBuyerDetails(){ return user; }

    public String getCode() {      return code;    }

    public String getError() {      return error;   }

    public String getToken() {    return token;    }

    public boolean isSignIn() {      return signin;    }

    public boolean isSignUp() {       return signup;   }
}
