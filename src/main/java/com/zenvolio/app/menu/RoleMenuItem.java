/*
 * MenuItem whose title and index are fixed at construction; only the role can be swapped later
 * through setRole, and getRole returns the last role set.
 */
package com.zenvolio.app.menu;

import com.zenvolio.core.network.restful.api.request.account.UserRole;

public class RoleMenuItem implements MenuItem {

    private String title;
    private UserRole role;

    private int index;

    public RoleMenuItem(String title, int index, UserRole role) {
        this.title = title;
        this.index = index;
        this.role = role;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setRole(UserRole role){
        this.role = role;
    }

    @Override
    public UserRole getRole() {
        return role;
    }
}
