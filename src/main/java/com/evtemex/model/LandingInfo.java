/*
 * Serializable holder of three strings, with getters, setters, equals, hashCode and toString
 * generated by Lombok @Data.
 */
package com.evtemex.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class LandingInfo implements Serializable {

    private static final long serialVersionUID = -6128834353624939335L;

    private String mypage;
    private String promotion;
    private String counsel;
}
