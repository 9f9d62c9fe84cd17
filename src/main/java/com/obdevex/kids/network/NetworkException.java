/*
 * A checked exception with no message and no fields of its own.
 */
package com.obdevex.kids.network;

public class NetworkException extends Exception {
}
