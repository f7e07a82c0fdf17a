/*
 * Declares an empty public class: no fields, no methods, only the default constructor.
 */
package com.example.connect;

public class OrderRoute {
}
