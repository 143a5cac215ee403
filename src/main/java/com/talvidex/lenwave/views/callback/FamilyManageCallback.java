package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.FamilyMember;

import java.util.List;

/**
 * Covers delete, update, list and create results for family members, plus errors from any step.
 */
public interface FamilyManageCallback {
    void onMemberDeleted();
    void onMemberUpdated(FamilyMember familyDetailEntity);
    void onMembersLoaded(List<FamilyMember> familyEntities);
    void onError(String errMsg);
    void onMemberAdded(FamilyMember familyDetailEntity);
}
