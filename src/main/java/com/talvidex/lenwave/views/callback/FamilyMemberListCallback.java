/*
 * Delivers the loaded list of family members, or an error message instead.
 */
package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.FamilyMember;

import java.util.List;

public interface FamilyMemberListCallback {
    void onMembersLoaded(List<FamilyMember> familyEntities);
    void onError(String errMsg);
}
