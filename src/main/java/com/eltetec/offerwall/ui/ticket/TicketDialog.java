/*
 * Shows an alert whose message is the "eltetec_ticket_count" text formatted with the ticket count,
 * with a single confirm button.
 */
package com.eltetec.offerwall.ui.ticket;

import android.app.AlertDialog;
import android.content.Context;

import unnamed.ResourceUtil;

/**
 * Tells the user how many tickets they hold.
 */
public class TicketDialog {

    private final Context context;
    private final int ticketCount;

    public TicketDialog(Context context, int ticketCount) {
        this.context = context;
        this.ticketCount = ticketCount;
    }

    public void show() {
        // The null click listener means the confirm button only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setMessage(String.format(ResourceUtil.getString(context, context.getResources(), "eltetec_ticket_count", "string", context), ticketCount))
                .setPositiveButton(ResourceUtil.getString(context, context.getResources(), "eltetec_offerwall_confirm", "string", context), null)
                .show();
    }
}
