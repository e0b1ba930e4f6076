/*
 * Callback for a click on a list item, given the item's adapter position.
 */
package com.landavo.smltrzy.recyclerview;

public interface OnItemClickListener {
  public void onItemClick(int position);
}
