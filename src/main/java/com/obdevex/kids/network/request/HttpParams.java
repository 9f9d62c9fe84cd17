/*
 * Contract for a request type that exposes its command name through cmd().
 */
package com.obdevex.kids.network.request;

/**
 * HTTP请求参数，cmd放在请求头
 */
public interface HttpParams {
    String cmd();
}
