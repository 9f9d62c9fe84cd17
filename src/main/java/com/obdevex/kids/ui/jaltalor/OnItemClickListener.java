/*
 * Callback for a tapped list row; it receives that row's item.
 */
package com.obdevex.kids.ui.jaltalor;

public interface OnItemClickListener<T> {
    void onItemClick(T item);
}
