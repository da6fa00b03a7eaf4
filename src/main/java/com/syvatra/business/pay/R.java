package com.syvatra.business.pay;

public final class R {

    private R() {
    }
}
