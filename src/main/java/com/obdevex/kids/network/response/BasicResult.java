/*
 * Minimal reply that holds only a status code.
 */
package com.obdevex.kids.network.response;

public class BasicResult {
    /** 0 成功；默认非0，未收到回复的结果不算成功 */
    public int code = -1;
}
