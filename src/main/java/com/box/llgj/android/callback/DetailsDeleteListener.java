/*
 * Callback that receives the list position of a details entry to delete.
 */
package com.box.llgj.android.callback;

public interface DetailsDeleteListener {

    public void onDeleteDetails(int position);

}
