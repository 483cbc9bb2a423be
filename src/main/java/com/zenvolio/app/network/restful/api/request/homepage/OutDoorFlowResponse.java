/*
 * Exposes one page of outdoor flow entries as OutDoorFlowDetails items; getData hands back the
 * stored list itself, which is null until filled.
 */
package com.zenvolio.app.network.restful.api.request.homepage;

import com.zenvolio.app.module.outdoors.bean.OutDoorFlowDetails;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * Reply of one page of the outdoor flow.
 */
public class OutDoorFlowResponse extends AbstractResponse {

    private List<OutDoorFlowDetails> data;

    public List<OutDoorFlowDetails> getData() {
        return data;
    }
}
