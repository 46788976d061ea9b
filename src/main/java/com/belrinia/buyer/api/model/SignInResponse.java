/*
 * Holds a sign-in reply: the buyer's details and flags for sign-in and sign-up. Unlike
 * AuthResponse, it has no token or error fields.
 */
package com.belrinia.buyer.api.model;

import com.belrinia.buyer.model.BuyerDetails;

public class SignInResponse {

    boolean signin;
    boolean signup;
    BuyerDetails user ;

    public BuyerDetails getBuyerDetails(){ return user; }
    public boolean isSignIn() { return signin; }
    public boolean isSignUp() {   return signup;  }
}
