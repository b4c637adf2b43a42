package com.rallator.trotpick.utils;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Adds nothing of its own. All behavior comes from AppGlideModule.
 */
public final class TrotpickGlideApp extends AppGlideModule
{
}
