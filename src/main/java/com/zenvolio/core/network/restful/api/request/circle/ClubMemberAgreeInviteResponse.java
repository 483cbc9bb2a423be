/*
 * Reply type with no fields of its own beyond AbstractResponse.
 */
package com.zenvolio.core.network.restful.api.request.circle;

import com.zenvolio.core.network.restful.api.AbstractResponse;

public class ClubMemberAgreeInviteResponse extends AbstractResponse {

}
