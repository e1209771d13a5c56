/*
 * Wraps a Jsondata payload in a BaseResult; the payload stays null until setJsondata is called.
 */
package com.lanlavo.momo.bean;

public class UserResult extends BaseResult {
    private Jsondata jsondata;

    public Jsondata getJsondata() {
        return jsondata;
    }

    public void setJsondata(Jsondata jsondata) {
        this.jsondata = jsondata;
    }
}
