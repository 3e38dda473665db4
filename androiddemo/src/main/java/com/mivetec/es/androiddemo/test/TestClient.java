/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.mivetec.es.androiddemo.test;

public class TestClient {}
