/*
 * Holds one page of rooms as a list of BnbRoomBean. getRooms returns that list itself rather than
 * a copy, or null if it was never set.
 */
package com.zenvolio.app.network.restful.api.request.bnb;

import com.zenvolio.app.module.base.bnb.bean.BnbRoomBean;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * Reply of /v1/room/getList: one page of rooms.
 */
public class BnbRoomResponse extends AbstractResponse {

    private List<BnbRoomBean> rooms;

    public List<BnbRoomBean> getRooms() {
        return rooms;
    }
}
