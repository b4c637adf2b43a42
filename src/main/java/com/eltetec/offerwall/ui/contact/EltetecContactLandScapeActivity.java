package com.eltetec.offerwall.ui.contact;

/**
 * The inquiry screen for landscape offerwalls (orientation set in the manifest).
 */
public class EltetecContactLandScapeActivity extends EltetecContactActivity {
}
