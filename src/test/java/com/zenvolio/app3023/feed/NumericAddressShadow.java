package com.zenvolio.app3023.feed;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric answers InetAddresses.isNumericAddress by looking the name up, so any host name the
 * hosts file knows counts as an IP literal there (on a device only a literal does). The OSS SDK
 * asks it of its endpoint host. Registered for all tests in robolectric.properties.
 */
@Implements(InetAddresses.class)
public class NumericAddressShadow {

    @Implementation
    protected static boolean isNumericAddress(String address) {
        return address.matches("[0-9]{1,3}(\\.[0-9]{1,3}){3}")
                || (address.indexOf(':') >= 0 && address.matches("[0-9A-Fa-f:.]+"));
    }
}
