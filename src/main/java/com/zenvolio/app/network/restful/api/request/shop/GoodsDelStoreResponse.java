package com.zenvolio.app.network.restful.api.request.shop;

import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply of removing a goods item from the own store.
 */
public class GoodsDelStoreResponse extends AbstractResponse {


}
