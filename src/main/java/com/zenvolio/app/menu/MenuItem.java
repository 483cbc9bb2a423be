/*
 * Contract for a menu entry that exposes a display title and its UserRole.
 */
package com.zenvolio.app.menu;

import com.zenvolio.core.network.restful.api.request.account.UserRole;

public interface MenuItem {

    public String getTitle();

    public UserRole getRole();
}
