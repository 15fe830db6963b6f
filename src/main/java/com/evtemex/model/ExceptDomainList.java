/*
 * Holds two string lists that start empty rather than null, so adding needs no setup.
 */
package com.evtemex.model;

import java.util.ArrayList;

import lombok.Data;

@Data
public class ExceptDomainList {

    private ArrayList<String> except_domain = new ArrayList<>();
    private ArrayList<String> backbutton_domain = new ArrayList<>();
}
