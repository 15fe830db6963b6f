/*
 * Serializable holder of four strings with Lombok-generated accessors; no constructor is declared,
 * so instances start with every field null.
 */
package com.evtemex.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class PushDestUrl implements Serializable {

    private static final long serialVersionUID = 3789105603914236961L;

    private String init;
    private String update;
    private String push_yn;
    private String url;

}
