/*
 * Serializable pair of a version string and a URL; Lombok @Data generates accessors, equals,
 * hashCode and toString.
 */
package com.evtemex.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class ExceptDomain implements Serializable {

    private static final long serialVersionUID = 7024035078657147220L;

    private String ver;
    private String url;

    public ExceptDomain(String ver, String url){
        this.ver = ver;
        this.url = url;

    }
}
