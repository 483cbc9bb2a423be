package com.zenvolio.app.network.restful.api.request.shop;

import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * Reply of adding a goods item to the own store.
 */
public class GoodsAddStoreResponse extends AbstractResponse {


}
