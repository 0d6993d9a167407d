/*
 * Holds a static speak method whose body is empty, so calling it does nothing.
 */
package com.oblenix.other.service;

public class ReadCard {
    public static void speak() {
    }
}
