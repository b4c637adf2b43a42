package com.rallator.trotpick.utils;

import unnamed.GlideModuleBase;

/**
 * Adds nothing of its own. All behavior comes from GlideModuleBase.
 */
public final class TrotpickGlideApp extends GlideModuleBase
{
}
