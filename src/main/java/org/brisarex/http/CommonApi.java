/*
 * Empty interface: it declares no methods, constants or nested types.
 */
package org.brisarex.http;

public interface CommonApi {
}
