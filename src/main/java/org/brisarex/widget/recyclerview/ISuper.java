package org.brisarex.widget.recyclerview;

/**
 * Marks the paging list view; SuperRecyclerView implements it and needs no members from it.
 */
public interface ISuper {
}
