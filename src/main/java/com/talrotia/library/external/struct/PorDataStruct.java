package com.talrotia.library.external.struct;

public class PorDataStruct {
    public PorDataStruct() {
    }

    public PorDataStruct(String code) {
    }
}
