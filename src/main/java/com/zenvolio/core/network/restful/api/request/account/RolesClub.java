/*
 * Read-only record linking a Club to a long addTime and an int clubRole code.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.network.restful.api.request.circle.Club;

public class RolesClub {

    private long addTime;

    private Club club;

    private int clubRole;

    public long getAddTime() {
        return addTime;
    }

    public Club getClub() {
        return club;
    }

    public int getClubRole() {
        return clubRole;
    }

}
