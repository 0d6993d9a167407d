/*
 * Holds one string value, read and written through a plain getter and setter.
 */
package com.oblenix.domain;

public class Informations {

    String Informations;

    public String getInformations() {
        return Informations;
    }

    public void setInformations(String information) {
        Informations = information;
    }

}
