// Stand-in for the OkGo HTTP library (com.lzy.okgo): cache modes. Only NO_CACHE is used.
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
