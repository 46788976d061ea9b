/*
 * Request body that stores the source in is and the details in isd.
 */
package com.belrinia.buyer.api.model;

/**
 * Pairs the install source with its details.
 */
public class InstallSourceRequest {

    String is, isd ;

    public InstallSourceRequest(String source, String details){
        this.is = source;
        this.isd = details;
    }
}
