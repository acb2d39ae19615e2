package com.cms.lame;

public final class R {
    private R() {}
}
