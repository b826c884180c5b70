/*
 * Empty marker interface; both list adapters implement it with their item type.
 */
package org.brisarex.adapter;

public interface DataIO<T> {
}
