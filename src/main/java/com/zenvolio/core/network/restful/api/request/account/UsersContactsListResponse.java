/*
 * Read-only reply holding a single list of UserContacts entries.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import java.util.List;

public class UsersContactsListResponse extends AbstractResponse {

    private List<UserContacts> contacts;

    public List<UserContacts> getContacts() {
        return contacts;
    }

}
