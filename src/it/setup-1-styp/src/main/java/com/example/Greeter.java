/*
 * Builds a greeting by putting "Hello " before the given name; a null name yields "Hello null".
 */
package com.example;

public class Greeter {
    public String greet(String name) {
        return "Hello " + name;
    }
}
