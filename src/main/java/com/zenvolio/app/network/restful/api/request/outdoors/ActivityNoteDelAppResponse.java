package com.zenvolio.app.network.restful.api.request.outdoors;

import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply of the note deletion; only the envelope is read.
 */
public class ActivityNoteDelAppResponse extends AbstractResponse {

}
