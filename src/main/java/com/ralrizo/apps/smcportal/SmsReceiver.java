/*
 * Declares an SmsReceiver class that has no fields or methods.
 */
package com.ralrizo.apps.smcportal;

public class SmsReceiver {
}
