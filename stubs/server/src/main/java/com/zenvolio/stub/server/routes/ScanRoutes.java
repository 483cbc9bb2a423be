package com.zenvolio.stub.server.routes;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenvolio.stub.server.ApiError;
import com.zenvolio.stub.server.Call;
import com.zenvolio.stub.server.Handler;
import com.zenvolio.stub.server.Router;
import com.zenvolio.stub.server.Routes;
import com.zenvolio.stub.server.store.BaseStore;
import com.zenvolio.stub.server.store.Interest;
import com.zenvolio.stub.server.store.Role;
import com.zenvolio.stub.server.store.Store;
import com.zenvolio.stub.server.store.User;

/**
 * What the QR scanner (BarcodeCaptureActivity, ScanResultHandler) asks of a scanned code: the
 * interest, the role or the member (VIP code) it names. Volley routes on the api host (MallApiUrls).
 */
public class ScanRoutes implements Routes {

    @Override
    public void register(Router router, final Store store) {
        // ScanResultHandler.fetchInterest (interestId) -> InterestGetIdResponse {interest}
        router.volley(AccountRoutes.API, "/v1/interest/get/id", new Handler() {
            public JsonElement handle(Call call) {
                Interest interest = store.interest(call.longParam("interestId", 0));
                if (interest == null) {
                    throw ApiError.notFound("社团不存在");
                }
                JsonObject o = new JsonObject();
                o.add("interest", interest.toJson());
                return o;
            }
        });
        // ScanResultHandler.fetchRoleScan (rid) -> UsersRoleScanIdResponse {roleScanInfo}
        router.volley(AccountRoutes.API, "/v1/users/role/scan/id", new Handler() {
            public JsonElement handle(Call call) {
                return roleScan(store, call);
            }
        });
        // ScanVipInfoActivity (iid, baseRoleId, rid, timeStamp) -> ScanVipInfoResponse {data: VipBean}
        router.volley(AccountRoutes.API, "/v1/vip/scan/info", new Handler() {
            public JsonElement handle(Call call) {
                return vipScan(store, call);
            }
        });
    }

    /**
     * The member a VIP code names, while the code is the member's latest (MyVipCodeActivity's
     * create_code time). index is the member number the vip_no is made of.
     */
    private static JsonObject vipScan(Store store, Call call) {
        call.user();
        Role r = store.role(call.longParam("rid", 0));
        if (r == null) {
            throw ApiError.notFound("角色不存在");
        }
        BaseStore base = BaseStore.of(store);
        BaseStore.Account a = base.account(r.uid);
        if (!base.isVip(r.uid)) {
            throw ApiError.business("not_vip", "对方还不是会员");
        }
        if (call.longParam("timeStamp", 0) != a.vipCodeTime) {
            throw ApiError.business("code_expired", "会员码已失效");
        }
        JsonObject o = new JsonObject();
        o.addProperty("iid", r.interestId);
        o.addProperty("rid", r.id);
        o.addProperty("uid", r.uid);
        o.addProperty("nickname", r.nickname);
        o.addProperty("imgPath", r.imgPath);
        o.addProperty("level", r.level);
        o.addProperty("title", r.label != null ? r.label : "会员"); // a role without a label of its own: a member, as checked above
        o.addProperty("index", r.uid);
        o.addProperty("invalid_time", a.vipInvalidTime);
        o.addProperty("update_time", a.vipUpdateTime);
        o.addProperty("vip_no", a.vipNo);
        JsonObject reply = new JsonObject();
        reply.add("data", o);
        return reply;
    }

    /**
     * RoleScanInfo of the scanned role. friendType, as ScanRoleInfoActivity reads it, from the
     * scanner's side: 4 it has no role in the scanned role's interest (join first); else friends
     * 2 (in the scanner's current interest) or 3 (in another); else 1 (current interest) or 5.
     */
    private static JsonObject roleScan(Store store, Call call) {
        User user = call.user();
        Role r = store.role(call.longParam("rid", 0));
        if (r == null) {
            throw ApiError.notFound("角色不存在");
        }
        Role current = store.role(call.baseRoleId());
        Role mine = store.roleOf(user.id, r.interestId);
        boolean here = current != null && current.interestId == r.interestId;
        int friendType = mine == null ? 4 : store.areFriends(mine.id, r.id) ? (here ? 2 : 3) : (here ? 1 : 5);
        Interest interest = store.interest(r.interestId);
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("uid", r.uid);
        o.addProperty("nickname", r.nickname);
        o.addProperty("imgPath", r.imgPath);
        o.addProperty("interestId", r.interestId);
        o.addProperty("interestName", interest == null ? "" : interest.iname);
        o.addProperty("operateType", interest == null ? 0 : interest.operateType);
        o.addProperty("label", r.label);
        o.addProperty("signature", r.signature);
        o.addProperty("sex", r.sex);
        o.addProperty("friendType", friendType);
        JsonObject reply = new JsonObject();
        reply.add("roleScanInfo", o);
        return reply;
    }
}
