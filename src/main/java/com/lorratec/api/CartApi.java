/*
 * An interface with no methods, so it declares no requests.
 */
package com.lorratec.api;

public interface CartApi {
}
