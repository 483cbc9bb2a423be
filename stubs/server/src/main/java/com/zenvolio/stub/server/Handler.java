package com.zenvolio.stub.server;

import com.google.gson.JsonElement;

/**
 * One route. For a Volley route the result is the object of the endpoint's own fields (the
 * router adds the envelope); for a Retrofit route it is the "data" value; for a plain route it is
 * the whole body.
 */
public interface Handler {

    JsonElement handle(Call call);
}
