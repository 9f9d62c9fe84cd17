/*
 * Pairs a contact name with its phone number as two package-private fields.
 */
package com.obdevex.kids.network.request;

/**
 * 白名单号码
 */
public class Phone {
    String phonename;
    String phonenumber;
}
