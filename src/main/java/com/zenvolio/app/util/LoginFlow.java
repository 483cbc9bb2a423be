/*
 * Drives the steps after an account or guest login returns: storing the session and roles,
 * choosing the current role, syncing that role's friends into the local contact store, checking
 * interest tags, and closing the login screens. A regular login runs login, then afterLogin, which
 * either opens role creation or runs selectRole. From there the chain runs through loadFriends,
 * then saveContacts when there are friends, then checkInterestTags, and ends in finishLogin. Steps
 * hand over through the loginResponse and interestId fields, and each asynchronous step starts the
 * next from its callback.
 */
package com.zenvolio.app.util;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.android.volley.VolleyError;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.api.MallApiUrls;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.account.activity.CreateRoleActivity;
import com.zenvolio.app.network.restful.api.request.account.RegisterV2LoginGuestResponse;
import com.zenvolio.app.network.restful.api.request.account.RegisterV2LoginResponse;
import com.zenvolio.core.activity.BaseActivity2;
import com.zenvolio.core.activity.TagsChooseActivity;
import com.zenvolio.core.contacts.sync.RemarksFetcher;
import com.zenvolio.core.database.bean.Contact;
import com.zenvolio.core.database.handler.ContactHandler;
import com.zenvolio.core.database.handler.HistoryAccountHandler;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.InterestInterestGetTagsWithRoleResponse;
import com.zenvolio.core.network.restful.api.request.account.FriendsAllParam;
import com.zenvolio.core.network.restful.api.request.account.FriendsAllResponse;
import com.zenvolio.core.network.restful.api.request.account.RoleFriend;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.EditTextHelper;
import com.zenvolio.core.util.InterestUtil;
import com.zenvolio.core.util.PinyinUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginFlow extends EditTextHelper{

    private BaseActivity2 activity;
    /**
     * A flowType of 2 makes finishLogin also close earlier activities; no other value is checked.
     */
    private int flowType;
    /**
     * Set by login and read by afterLogin and selectRole.
     */
    private RegisterV2LoginResponse loginResponse;
    /**
     * Holds the latest task started by selectRole or handleGuestLogin, so cancelTasks cancels only
     * that one.
     */
    private AsyncTask loadTask;
    private AsyncTask contactTask;
    /**
     * Interest of the role chosen in selectRole; saveContacts, loadFriends and checkInterestTags
     * look the role up by it, and it stays 0 until selectRole's background step runs.
     */
    private long interestId;

    public LoginFlow(BaseActivity2 activity, int flowType){
        this.activity = activity;
        this.flowType = flowType;
    }


    /**
     * Branches on whether the login returned roles: none means the account must create one,
     * otherwise the role selection chain starts.
     */
    private void afterLogin(final int code){
        if(loginResponse.getRoles() == null || loginResponse.getRoles().size() == 0){
            // With no roles, the token is still stored, while the cached roles, current role and
            // avatars are all cleared.
            AppApplication.setAccessToken(loginResponse.getAccessToken());
            activity.hideProgress();
            AppApplication.setUserRoles((List<UserRole>)null);
            AppApplication.setCurrentRole(null);
            AppApplication.setAvatars(null);
            long interestId = CommonUtils.getCurrentInterestId(activity);
            // Only a positive code opens CreateRoleActivity for result with the current interest,
            // user id and saved login name; otherwise the flow stops here with progress hidden.
            if(code > 0) {
                CreateRoleActivity.startForResult(activity, code, interestId, AppApplication.getUserId(), PrefsUtils.getString2("login_username", null));
            }
        }else{
            selectRole();
        }
    }


    /**
     * Replaces the locally stored contacts of the current role with the given friends on a
     * background thread, then hides progress and runs checkInterestTags on the main thread.
     */
    private void saveContacts(final List<RoleFriend> friends){
        CommonUtils.executeTask(contactTask = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object[] params) {
                List<Contact> contacts = new ArrayList<Contact>();
                // Deleting first makes the saved list mirror the server list, so friends removed
                // on the server disappear locally.
                ContactHandler.getInstance().deleteAll(AppApplication.getRoleByInterestId(interestId).getId());
                for(RoleFriend friend : friends) {
                    UserRole role = friend.getRole();
                    if(role == null){
                        continue;
                    }
                    Contact contact = new Contact();
                    contact.setAddtime(CommonUtils.safeLong(friend.getAddTime()));
                    contact.setSource(CommonUtils.safeInt(friend.getSource()));
                    contact.setId(CommonUtils.safeLong(role.getId()));
                    contact.setImgPath(role.getImgPath());
                    contact.setBirthdate(CommonUtils.safeLong(role.getBirthdate()));
                    if (role.getNickname() != null) {
                        contact.setNickename(role.getNickname());
                        // The index title is the upper-cased first character of the nickname's
                        // pinyin initials; when CommonUtils.isLetter rejects it the title becomes
                        // "#", and a null nickname leaves no title.
                        contact.setTitle(PinyinUtil.toPinyinInitials(contact.getNickename()).toUpperCase().charAt(0)+"");
                        if (!CommonUtils.isLetter(contact.getTitle())) {
                            contact.setTitle("#");
                        }
                    }
                    contact.setInterestId(CommonUtils.safeLong(role.getInterestId()));
                    contact.setSex(CommonUtils.safeInt(role.getSex()));
                    contact.setLevel(CommonUtils.safeInt(role.getLevel()));
                    contact.setUserId(CommonUtils.safeLong(role.getUid()));
                    contact.setMyRoleId(AppApplication.getRoleByInterestId(interestId).getId());
                    contact.setLabel(role.getLabel());
                    contacts.add(contact);
                }
                ContactHandler.getInstance().saveContactList(contacts, AppApplication.getRoleByInterestId(interestId).getId());
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                activity.hideProgress();
                checkInterestTags();
            }
        }, new Object[0]);
    }

    /**
     * Ends the login: clears the first_login flag, reports RESULT_OK and finishes this activity.
     * finishActivity true opens IndexActivity first; false is passed when another screen has
     * already been started.
     */
    private void finishLogin(boolean finishActivity){
        PrefsUtils.putBoolean2("first_login", false);
        activity.setResult(Activity.RESULT_OK);
        if(flowType == 2) {
            activity.finishPreviousActivities();
        }
        if(finishActivity) {
            Intent intent = new Intent(activity, IndexActivity.class);
            activity.startActivity(intent);
        }
        activity.finish();
    }



    /**
     * In the background, sets the session token, roles and avatars, then makes current the role
     * whose interest matches the value from getCurrentInterestId, or else the first role, and caches
     * its avatar and nickname for the saved account.
     */
    private void selectRole(){
        CommonUtils.executeTask(loadTask = new AsyncTask<Object, Object, List<UserRole>>() {

            @Override
            protected List<UserRole> doInBackground(Object[] params) {
                AppApplication.setAccessToken(loginResponse.getAccessToken());
                AppApplication.setUserRoles(loginResponse.getRoles());
                AppApplication.setAvatars(loginResponse.getAvatars());
                // pick the role that belongs to the current interest, else the first role
                UserRole lastRole = null;
                for(UserRole role : loginResponse.getRoles()){
                    if(role.getInterestId()== CommonUtils.getCurrentInterestId(activity)) {
                        lastRole = role;
                        PrefsUtils.putString2("avatar_url", role.getImgPath());
                        HistoryAccountHandler.updateUserImg(PrefsUtils.getString2("login_username", null), role.getImgPath());
                        PrefsUtils.putString2("login_nickname", role.getNickname());
                        break;
                    }
                }
                if(lastRole == null){
                    // selectRole is reached only from afterLogin with a non-empty role list, so
                    // get(0) exists.
                    lastRole = loginResponse.getRoles().get(0);
                    PrefsUtils.putString2("avatar_url", lastRole.getImgPath());
                    HistoryAccountHandler.updateUserImg(PrefsUtils.getString2("login_username", null), lastRole.getImgPath());
                    PrefsUtils.putString2("login_nickname", lastRole.getNickname());
                }
                // interestId is set here and every later step reads it, so the chain must pass
                // through this task first.
                interestId = lastRole.getInterestId();
                activity.setInterestId(lastRole.getInterestId());
                AppApplication.setCurrentRole(lastRole);
                return null;
            }

            @Override
            protected void onPostExecute(List<UserRole> roles) {
                // doInBackground always returns null, so roles is null and onRolesLoaded does not
                // use it.
                onRolesLoaded(roles);
            }

            protected void onRolesLoaded(List<UserRole> roles){
                // Starts fetching remarks for the chosen role, then the friend list, which
                // continues to saveContacts or checkInterestTags.
                RemarksFetcher.fetchRemarks(AppApplication.getUserId(), AppApplication.getRoleByInterestId(interestId).getId(), activity);
                loadFriends();
            }
        }, new Object[0]);

    }



    /**
     * Decides whether login must first send the user to choose interest tags; every branch ends in
     * finishLogin.
     */
    private void checkInterestTags(){
        // operate type 12 requires the role to have chosen its interest tags
        if(AppApplication.getRoleByInterestId(interestId).getInterest().getOperateType() == 12
                &&!InterestUtil.isInterestSaved(AppApplication.getRoleByInterestId(interestId).getId())){
            ApiParam param = new ApiParam();
            param.setUrl(MallApiUrls.GET_TAGS_BY_ROLE_URL);
            param.setResponseClazz(InterestInterestGetTagsWithRoleResponse.class);
            param.putParam("rid", AppApplication.getRoleByInterestId(interestId).getId());
            param.putParam("iid", interestId);
            ApiRequest request = new ApiRequest(param, new MyResponseListener(activity) {
                public void handleTagsResponse(InterestInterestGetTagsWithRoleResponse response){
                    super.onResponse(response);
                    boolean flag = true;
                    // A successful reply with a non-empty getT1 decides the case: an empty getT2
                    // opens TagsChooseActivity and finishes without IndexActivity, while a
                    // non-empty getT2 marks the role's interest as saved so later logins skip the
                    // request. Any other reply finishes normally.
                    if(response.isSuccess() && response.getT1() != null && response.getT1().size() > 0) {
                        if(response.getT2() == null || response.getT2().size() == 0) {
                            Intent intent = new Intent(activity, TagsChooseActivity.class);
                            activity.startActivity(intent);
                            finishLogin(false);
                            flag = false;
                        }else{
                            InterestUtil.setInterestSaved(AppApplication.getRoleByInterestId(interestId).getId(), true);
                        }
                    }
                    if(flag){
                        finishLogin(true);
                    }
                }

                @Override
                public void onResponse(Object response){
                    handleTagsResponse((InterestInterestGetTagsWithRoleResponse) response);
                }
            }, new MyResponseErrorListener(activity){
                @Override
                public void onErrorResponse(VolleyError error){
                    super.onErrorResponse(error);
                    // A failed request still completes the login, opening IndexActivity.
                    finishLogin(true);
                }
            });
            activity.sendRequestWithProgress(request, true);
        }else {
            finishLogin(true);
        }
    }


    /**
     * Requests all friends of the current role with the stored token; it relies on interestId, so
     * it belongs after selectRole.
     */
    public void loadFriends(){
        FriendsAllParam param = new FriendsAllParam(AppApplication.getAccessToken());
        param.setApiRid(AppApplication.getRoleByInterestId(interestId).getId());
        ApiRequest request = new ApiRequest(param, new MyResponseListener(activity, false) {
            @Override
            public void onResponse(Object response) {
                handleFriendsResponse((FriendsAllResponse)response);
            }

            public void handleFriendsResponse(FriendsAllResponse response){
                super.onResponse(response);
                // Only a successful response moves the flow on; otherwise nothing further runs
                // from here.
                if(response.isSuccess()){
                    List<RoleFriend> friends = response.getFriends();
                    if(friends != null && friends.size() != 0){
                        saveContacts(friends);
                    } else {
                        activity.hideProgress();
                        checkInterestTags();
                    }
                }

            }
        }, new MyResponseErrorListener(activity){
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
        activity.sendRequestWithProgress(request, false);
    }


    /**
     * Stores the guest's discovery setting and user id, then picks a current role in the
     * background; finishActivity decides whether a successful pick ends with finishLogin.
     */
    public void handleGuestLogin(final RegisterV2LoginGuestResponse response, final boolean finishActivity){
        PrefsUtils.putInt2("discovery_show", response.getDiscoverType());
        AppApplication.setUserId(CommonUtils.safeLong(response.getUid()));
        CommonUtils.executeTask(loadTask = new AsyncTask(){
            // returns the roles when no role could be selected
            @Override
            protected List<UserRole> doInBackground(Object[] params){
                AppApplication.setAccessToken(response.getAccessToken());
                UserRole lastRlole;
                // With no roles cached yet, the response's roles and avatars are adopted and the
                // role whose id equals getLastUsedRole is picked; otherwise the cached role for
                // the current interest is reused.
                if(AppApplication.getUserRoles().size() == 0){
                    AppApplication.setUserRoles(response.getRoles());
                    AppApplication.setAvatars(response.getAvatars());
                    lastRlole = null;
                    for(UserRole role : response.getRoles()){
                        if (role.getId() == response.getLastUsedRole()) {
                            lastRlole = role;
                            break;
                        }
                    }
                }else{
                    lastRlole = AppApplication.getRoleByInterestId(CommonUtils.getCurrentInterestId(AppApplication.getContext()));
                }
                if(lastRlole != null) {
                    AppApplication.setCurrentRole(lastRlole);
                    PrefsUtils.putString2("avatar_url", lastRlole.getImgPath());
                    HistoryAccountHandler.updateUserImg(PrefsUtils.getString2("login_username", null), lastRlole.getImgPath());
                    PrefsUtils.putString2("login_nickname", lastRlole.getNickname());
                    // Returning null signals that a role was chosen; returning the response's
                    // roles signals that none was.
                    return null;
                }
                return response.getRoles();
            }

            @Override
            protected void onPostExecute(Object o){
                onRolesLoaded((List<UserRole>) o);
            }

            protected void onRolesLoaded(List<UserRole> loadedRoleList){
                // With a role chosen, finishLogin runs only when finishActivity is true; with
                // none, the activity just finishes, without setting RESULT_OK or opening
                // IndexActivity here.
                if(loadedRoleList == null) {
                    if (finishActivity) {
                        finishLogin(true);
                    }
                }else{
                    activity.finish();
                }
            }
        }, new Object[0]);
    }

    /**
     * Accepts any response object: one that is not a RegisterV2LoginResponse is serialized to JSON
     * and parsed back as one, so fields are matched by JSON name and absent ones keep their
     * defaults.
     */
    public void login(Object response, int code){
        if(!(response instanceof RegisterV2LoginResponse)) {
            loginResponse = GsonUtils.fromJson(GsonUtils.toJson(response), RegisterV2LoginResponse.class);
        }else{
            loginResponse = (RegisterV2LoginResponse) response;
        }
        afterLogin(code);
    }

    /**
     * Cancels the two background tasks with interruption; a cancelled task skips onPostExecute, so
     * the flow does not continue, while requests already sent are not cancelled here.
     */
    public void cancelTasks(){
        if(loadTask != null){
            loadTask.cancel(true);
        }
        if(contactTask != null){
            contactTask.cancel(true);
        }
    }
}
