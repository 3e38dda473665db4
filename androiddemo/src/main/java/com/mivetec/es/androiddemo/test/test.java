/*
 * Declares a main entry point that returns at once without doing anything.
 */
package com.mivetec.es.androiddemo.test;

public class test {

    public static void main(String[] args){
    }

}
