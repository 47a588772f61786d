package com.talrotia.library.external.struct;

/**
 * One row of a quote list (watchlist, rankings, sectors, holdings): its code and the display
 * texts the list's adapters show.
 */
public class PorDataStruct {
    private String code;
    private String name;

    public PorDataStruct() {
    }

    public PorDataStruct(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
