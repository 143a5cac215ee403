package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.FamilyMember;

import java.util.List;

/**
 * Covers start, add, list and remove events for family members, plus errors from any step.
 */
public interface FamilyManageCallback {
    void onStart();
    void onMemberAdded(FamilyMember familyDetailEntity);
    void onMembersLoaded(List<FamilyMember> familyEntities);
    void onError(String errMsg);
    void onMemberRemoved(FamilyMember familyDetailEntity);
}
