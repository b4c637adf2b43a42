/*
 * Close-request callback: EltetecOfferwallActivity hands one to its list view and finishes itself
 * when it fires.
 */
package com.eltetec.offerwall;

public interface EltetecOfferwallReqCloseListener {
    void onReqClose();
}
