/*
 * Read-only club profile reply holding one Club, a list of Feed entries, a list of long memberIds
 * and a list of ClubMember entries, each with its own getter.
 */
package com.zenvolio.core.network.restful.api.request.circle;

import com.zenvolio.core.network.restful.api.AbstractResponse;
import com.zenvolio.core.network.restful.api.request.feed.Feed;
import java.util.List;

public class ClubsProfileResponse extends AbstractResponse {

    private Club club;

    private List<Feed> feeds;

    private List<Long> memberIds;

    private List<ClubMember> members;

    public Club getClub() {
        return club;
    }

    public List<Feed> getFeeds() {
        return feeds;
    }

    public List<Long> getMemberIds() {
        return memberIds;
    }

    public List<ClubMember> getMembers() {
        return members;
    }

}
