/*
 * Read-only reply whose single int field, data, is exposed through getData.
 */
package com.zenvolio.core.network.restful.api.request.circle;

import com.zenvolio.core.network.restful.api.AbstractResponse;

public class ClubsTypeGetResponse extends AbstractResponse {

    private int data;

    public int getData() {
        return data;
    }

}
