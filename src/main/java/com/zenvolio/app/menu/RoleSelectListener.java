package com.zenvolio.app.menu;

import com.zenvolio.core.network.restful.api.request.account.UserRole;

/**
 * RoleMenuView calls this with isSelected true, only after the fly animation ends and only for a
 * role of another interest.
 */
public interface RoleSelectListener {
    /**
     * Called when a role is picked from the menu.
     *
     * @param role       selected {@link UserRole}
     * @param isSelected whether the role is selected
     */
    public void onRoleSelected(UserRole role, boolean isSelected);
}
