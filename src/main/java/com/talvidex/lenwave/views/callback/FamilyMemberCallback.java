package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.FamilyMember;

/**
 * Delivers the family member just created, or an error message.
 */
public interface FamilyMemberCallback {
    void onMemberAdded(FamilyMember familyDetailEntity);
    void onError(String errMsg);
}
