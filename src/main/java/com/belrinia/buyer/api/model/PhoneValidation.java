/*
 * Holds the result of a phone number check: an ID, type, error and code, plus nested validation
 * details on the carrier, country, mobile status and formats.
 */
package com.belrinia.buyer.api.model;

import java.io.Serializable;

public class PhoneValidation implements Serializable {

    /**
     * getSmsID returns this "valID" default unless the field is overwritten.
     */
    public String id = "valID";
    public String type;
    public String error;
    public String code;

    public ValidationInfo validation_info;

    /**
     * The nested details live in validation_info, and that field is the only way the getters reach
     * them.
     */
    class ValidationInfo implements Serializable {
        public boolean is_mobile ;
        public String country_code ;
        public String country_iso_code ;
        public String carrier ;
        public String e164_format ;
        public String formatting ;
    }

    /**
     * Each of the five getters that read the nested details needs validation_info to be set, or it
     * throws NullPointerException.
     */
    public String getCarrier(){return validation_info.carrier;}
    public String getCode() {      return code;    }
    public String getCountryCode(){return validation_info.country_code;}
    public String getError() {      return error;   }
    public String getFormattedNumber(){return validation_info.e164_format;}
    public boolean getIsMobile(){return validation_info.is_mobile;}
    public String getSmsID() {    return id;    }
    public String getType() {      return type;    }

}
