/*
 * Builds a POST request that updates a role's profile. The caller sets any of eight fields, and
 * then getParams writes each one into the body map. An unset field is written as an empty string
 * rather than left out. The reply is read as a plain ApiResponse.
 */
package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.AbstractParam;
import com.zenvolio.core.network.restful.api.ApiResponse;
import java.util.Map;

public class RolesInfoUpdateParam extends AbstractParam {

    /**
     * Null in any of these boxed fields means "not set by the caller"; getParams maps that null to
     * "".
     */
    private Long apiRid;

    private Long apiUid;

    private String apiImgPath;

    private String apiNickname;

    private Integer apiSex;

    private String apiSignature;

    private Boolean apiIsClearSignature;

    private Boolean apiRolePublic;

    public RolesInfoUpdateParam(String token) {
        super(token);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public int getMethod() {
        // POST
        return 1;
    }

    /**
     * All eight keys are rewritten on every call, in a fixed order. For example, setting only the
     * nickname still sends rid, uid, imgPath, sex, signature, isClearSignature and rolePublic,
     * each with an empty value.
     */
    @Override
    public Map<String, String> getParams() {
        if (apiRid != null) {
            setParam("rid", valueToString(apiRid));
        } else {
            setParam("rid", "");
        }
        if (apiUid != null) {
            setParam("uid", valueToString(apiUid));
        } else {
            setParam("uid", "");
        }
        if (apiImgPath != null) {
            setParam("imgPath", valueToString(apiImgPath));
        } else {
            setParam("imgPath", "");
        }
        if (apiNickname != null) {
            setParam("nickname", valueToString(apiNickname));
        } else {
            setParam("nickname", "");
        }
        if (apiSex != null) {
            setParam("sex", valueToString(apiSex));
        } else {
            setParam("sex", "");
        }
        if (apiSignature != null) {
            setParam("signature", valueToString(apiSignature));
        } else {
            setParam("signature", "");
        }
        // The isClearSignature flag travels separately from signature, so the two can be set
        // independently of each other.
        if (apiIsClearSignature != null) {
            setParam("isClearSignature", valueToString(apiIsClearSignature));
        } else {
            setParam("isClearSignature", "");
        }
        if (apiRolePublic != null) {
            setParam("rolePublic", valueToString(apiRolePublic));
        } else {
            setParam("rolePublic", "");
        }
        return params;
    }

    @Override
    public Map<String, String> getPathParams() {
        return pathParams;
    }

    @Override
    public Class<ApiResponse> getResponseClazz() {
        return ApiResponse.class;
    }

    @Override
    public String getRestUrl() {
        return Url.HEAD_SERVER_URL + "/v1/roles/info/update";
    }

    /**
     * Every setter except setApiRolePublic takes a primitive, so those fields cannot be reset to
     * null once set.
     */
    public void setApiRid(long apiRid) {
        this.apiRid = apiRid;
    }

    public void setApiUid(long apiUid) {
        this.apiUid = apiUid;
    }

    public void setApiImgPath(String apiImgPath) {
        this.apiImgPath = apiImgPath;
    }

    public void setApiNickname(String apiNickname) {
        this.apiNickname = apiNickname;
    }

    public void setApiSex(int apiSex) {
        this.apiSex = apiSex;
    }

    public void setApiSignature(String apiSignature) {
        this.apiSignature = apiSignature;
    }

    public void setApiIsClearSignature(boolean apiIsClearSignature) {
        this.apiIsClearSignature = apiIsClearSignature;
    }

    /**
     * Because this setter takes a Boolean, passing null returns rolePublic to the unset state, so
     * it is sent as "".
     */
    public void setApiRolePublic(Boolean apiRolePublic) {
        this.apiRolePublic = apiRolePublic;
    }

}
