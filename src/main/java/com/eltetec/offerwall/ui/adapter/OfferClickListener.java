/*
 * Abstract callback pair for offer rows: onRequestAttp and onRequestComplete each receive the
 * tapped Offer.
 */
package com.eltetec.offerwall.ui.adapter;

import com.eltetec.offerwall.model.offer.Offer;

/**
 * Offer row clicks: a not yet attempted offer (status "0") is started, any other goes to the
 * install check.
 */
public abstract class OfferClickListener {

    public abstract void onRequestAttp(Offer offer);

    public abstract void onRequestComplete(Offer offer);
}
