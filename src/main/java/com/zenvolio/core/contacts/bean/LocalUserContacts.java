package com.zenvolio.core.contacts.bean;

import com.zenvolio.core.network.restful.api.request.account.UserContacts;

/**
 * An address-book match from the server, plus the local "request sent" flag the list shows.
 */
public class LocalUserContacts extends UserContacts {
    public boolean isWait;
}
