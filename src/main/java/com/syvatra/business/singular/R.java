package com.syvatra.business.singular;

public final class R {

    private R() {
    }
}
