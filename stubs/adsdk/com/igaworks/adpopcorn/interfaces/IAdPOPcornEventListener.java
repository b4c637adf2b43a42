// Stand-in for the IGAWorks Adpopcorn SDK's offerwall event-listener interface (not served here).
package com.igaworks.adpopcorn.interfaces;

public interface IAdPOPcornEventListener {
}
