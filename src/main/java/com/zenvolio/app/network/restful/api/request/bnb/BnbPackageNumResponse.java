package com.zenvolio.app.network.restful.api.request.bnb;

import com.zenvolio.core.bean.RoomNumBean;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * Reply of /v1/room/num/list: price and rooms left per day of the asked range.
 */
public class BnbPackageNumResponse extends AbstractResponse {

    private List<RoomNumBean> dates;

    public List<RoomNumBean> getDates() {
        return dates;
    }
}
