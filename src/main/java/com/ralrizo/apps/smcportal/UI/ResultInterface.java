/*
 * Callback contract that hands a received code string to its implementer.
 */
package com.ralrizo.apps.smcportal.UI;

public interface ResultInterface {


    void getCode(String code);
}
