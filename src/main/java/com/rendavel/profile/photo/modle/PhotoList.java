/*
 * Pages through one member's photos from /media/photo/get, sending the owner id and an optional
 * item limit with each query. When built with the placeholder flag, each update where
 * isQueryMore() is false rebuilds the items so that an owner entry leads the list. That entry is
 * preceded by an empty entry when the signed-in account is the owner. isOwner compares the owner's
 * id with the signed-in user id.
 */
package com.rendavel.profile.photo.modle;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.account.image.Photo;
import com.obvalia.talk.baseservice.query.QueryList;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoList extends QueryList<Photo> {
    private MemberInfo owner;
    private final boolean addOwnerPlaceholder;
    /**
     * 0 leaves the limit out of the query; any positive value is sent as is.
     */
    private int limit = 0;

    @Override
    protected Photo parseItem(JSONObject jsonObject) {
        return new Photo().parse(jsonObject);
    }

    public PhotoList(MemberInfo owner,
                     boolean addOwnerPlaceholder) {
        this.owner = owner;
        this.addOwnerPlaceholder = addOwnerPlaceholder;
    }

    public boolean isOwner() {
        return owner != null && owner.getId() ==
                AccountImpl.getImpl().getUserId();
    }

    @Override
    protected void fillQueryBody(JSONObject params) throws JSONException {
        super.fillQueryBody(params);
        params.put("owner", owner.getId());
        if (limit > 0) {
            params.put("limit", limit);
        }
    }

    @Override
    protected String getQueryUrlSuffix() {
        return "/media/photo/get";
    }

    @Override
    public void notifyListUpdate() {
        // Only updates where isQueryMore() is false are rebuilt, so later pages are added after
        // the leading entries without another rebuild.
        if (!isQueryMore() && addOwnerPlaceholder) {
            ArrayList<Photo> photos = new ArrayList<>(items);
            items.clear();

            // The owner viewing their own photos gets an extra empty entry first
            if (isOwner()) {
                items.add(new Photo());
            }

            items.add(new Photo(owner));

            // Null photos and photos with id 0 are dropped: an owner viewing loaded photos with
            // ids 5 and 0 ends up with [empty, owner, id 5].
            for (Photo p : photos) {
                if (p != null && p.getId() != 0) {
                    items.add(p);
                }
            }
        }
        super.notifyListUpdate();
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOwner(MemberInfo owner) {
        this.owner = owner;
    }
}
