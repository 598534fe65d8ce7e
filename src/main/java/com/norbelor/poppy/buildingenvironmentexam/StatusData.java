/*
 * Plain record pairing a year string with an integer enable flag.
 */
package com.norbelor.poppy.buildingenvironmentexam;

public class StatusData {
    String year;
    int enableFlag;
}
