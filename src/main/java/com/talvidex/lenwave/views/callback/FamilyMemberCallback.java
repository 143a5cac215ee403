package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.FamilyMember;

/**
 * Delivers one loaded family member, or an error message.
 */
public interface FamilyMemberCallback {
    void onMemberLoaded(FamilyMember familyDetailEntity);
    void onError(String errMsg);
}
