/*
 * Plain record holding a question's ID fields, attempt and hit counts, and latest result and date.
 */
package com.norbelor.poppy.buildingenvironmentexam;

public class SeisekiData {

    String qid,kaCode,subCode,num,year;
    String latestDate;
    int count,hitCount;
    String latestResult;
}
