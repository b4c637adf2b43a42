package unnamed

import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener

/** The app's Adpopcorn offerwall listener; it reacts to no event. */
class AdpopcornEventListener : IAdPOPcornEventListener
