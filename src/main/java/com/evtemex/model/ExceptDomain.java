package com.evtemex.model;

import lombok.Data;

@Data
public class ExceptDomain {

    private String ver;
    private String url;

    /**
     * This is the only constructor, so Lombok adds no no-argument one.
     */
    public ExceptDomain(String ver, String url){
        this.ver = ver;
        this.url = url;

    }
}
