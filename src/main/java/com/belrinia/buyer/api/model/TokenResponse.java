/*
 * Holds a token reply with its code and error text. The fields are public, so they can also be
 * read directly as well as through the getters.
 */
package com.belrinia.buyer.api.model;

import java.io.Serializable;

public class TokenResponse implements Serializable {

    public String token ;
    public String code, error;

    public String getCode() {      return code;    }

    public String getError() {      return error;   }

    public String getToken() {    return token;    }

}
