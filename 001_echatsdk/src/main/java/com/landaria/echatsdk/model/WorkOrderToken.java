package com.landaria.echatsdk.model;

/**
 * token and nonce of a work-order upload, handed on to the upload service.
 */
public class WorkOrderToken extends BaseModel {
    public String token;
    public String nonce;

    public WorkOrderToken(String token, String nonce) {
        this.token = token;
        this.nonce = nonce;
    }
}
