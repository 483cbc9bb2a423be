/*
 * Builds the edit-address request. It sends the same fields as adding an address, plus id for the
 * address to change, and reuses AddressAddResponse, whose ret is the address id.
 */
package com.zenvolio.app.network.restful.api.request.business.address;

import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.core.network.restful.api.BaseApiParam;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes a receiver address. The reply's ret is the address id.
 */
public class AddressEditParam extends BaseApiParam {

    @Override
    public Class getResponseClazz() {
        return AddressAddResponse.class;
    }

    @Override
    protected String getRestUrl() {
        return MallApiUrls.MALL_BASE_URL + "/shop/address/edit";
    }

    public void setIid(long iid) {
        params.put("iid", String.valueOf(iid));
    }

    public void setRid(long rid) {
        params.put("rid", String.valueOf(rid));
    }

    public void setId(long id) {
        // id names the address to change, and the other fields carry its new values.
        params.put("id", String.valueOf(id));
    }

    public void setName(String name) {
        params.put("name", name == null ? "" : name);
    }

    public void setMobile(String mobile) {
        params.put("mobile", mobile == null ? "" : mobile);
    }

    /**
     * The address is sent as a JSON object with province, city, county and detail keys.
     */
    public void setAddress(String province, String city, String county, String detail) {
        // Packs the four parts into one JSON object. For example, "Z", "Y", "X" and "Road 1" give
        // an object with province Z, city Y, county X and detail Road 1.
        JSONObject object = new JSONObject();
        try {
            object.put("province", province);
            object.put("city", city);
            object.put("county", county);
            object.put("detail", detail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is stored after the try, so a failed put still leaves the parts that were put
        // before it.
        params.put("address", object.toString());
    }

    public void setDefault(boolean isDefault) {
        params.put("isDefault", String.valueOf(isDefault));
    }
}
