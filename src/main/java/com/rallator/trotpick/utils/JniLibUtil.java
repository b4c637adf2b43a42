/*
 * Exposes string getters implemented in the trotpick-jnilib native library, which the constructor
 * loads, so an instance must exist before any native method is called. Each public get...Url
 * wrapper logs a URL request through EventTracker and then returns the matching native value
 * unchanged. The dev host, dev URL and security key/IV natives have no wrapper and are called
 * directly.
 */
package com.rallator.trotpick.utils;

import unnamed.EventTracker;

public final class JniLibUtil
{
    /**
     * These natives resolve only after System.loadLibrary has run, and their names must match the
     * symbols exported by the library.
     */
    public final native String getDevWebHost();
    public final native String getDevWebUrl();
    public final native String getRealApiUrl();
    public final native String getRealChargeWebUrl();
    public final native String getRealFavorieWebUrl();
    public final native String getRealHomeWebUrl();
    public final native String getRealAllMenuWebUrl();
    public final native String getRealVoteWebUrl();
    public final native String getRealStoreWebUrl();
    public final native String getRealStoreHostUrl();
    public final native String getSecurityIv();
    public final native String getSecurityKey();

    public JniLibUtil()
    {
        // The library is loaded once per instance. The runtime ignores repeated loads of the same
        // library within one class loader.
        System.loadLibrary("trotpick-jnilib");
    }

    public final String getApiUrl()
    {
        EventTracker eventTracker = EventTracker.instance;
        eventTracker.logUrlRequest();

        // The request is logged before the native call, so it is recorded even if the native call
        // throws.
        return getRealApiUrl();

    }

    public final String getHomeWebUrl()
    {
        EventTracker eventTracker = EventTracker.instance;
        eventTracker.logUrlRequest();

        return getRealHomeWebUrl();
    }

    public final String getFavoriteWebUrl()
    {
        EventTracker eventTracker = EventTracker.instance;
        eventTracker.logUrlRequest();

        // The call uses the native name spelled getRealFavorieWebUrl. That name is bound to the
        // library symbol, so it cannot be renamed on the Java side alone.
        return getRealFavorieWebUrl();
    }

    public final String getChargeWebUrl()
    {
        EventTracker eventTracker = EventTracker.instance;
        eventTracker.logUrlRequest();

        return getRealChargeWebUrl();
    }

    public final String getAllMenuWebUrl()
    {
        EventTracker eventTracker = EventTracker.instance;
        eventTracker.logUrlRequest();

        return getRealAllMenuWebUrl();
    }

    public final String getVoteWebUrl()
    {
        EventTracker eventTracker = EventTracker.instance;
        eventTracker.logUrlRequest();

        return getRealVoteWebUrl();
    }

    public final String getStoreWebUrl()
    {
        EventTracker eventTracker = EventTracker.instance;
        eventTracker.logUrlRequest();

        return getRealStoreWebUrl();
    }

    public final String getStoreHostUrl()
    {
        EventTracker eventTracker = EventTracker.instance;
        eventTracker.logUrlRequest();

        // Returns the host value paired with getStoreWebUrl, from a separate native.
        return getRealStoreHostUrl();
    }
}
