package com.belrinia.buyer.api.model;

/**
 * Reply of validateemail (email PIN check). It carries the AuthResponse fields: token, user,
 * signin, signup and code.
 */
public class ValidateEmailResponse extends AuthResponse {

}
