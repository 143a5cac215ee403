/*
 * Keeps family members in the Bluetooth database through a shared DbAccessor. A new list replaces
 * all stored rows, and reads fetch either one member by name or the session user's members by
 * owner.
 */
package com.talvidex.lenwave.core.db;

import android.database.DatabaseUtils;

import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.access.BluetoothDb;
import com.talvidex.lenwave.core.db.access.DbAccessor;
import com.talvidex.lenwave.core.db.access.SportDb;
import com.talvidex.lenwave.entities.FamilyMember;
import com.talvidex.lenwave.utils.Validator;

import java.util.List;

public class FamilyDao extends SportDb {

    private static final DbAccessor store = new BluetoothDb();

    public static FamilyMember getFamilyMemberByName(String userName) {
        // An empty name returns null without a query. The lookup matches the name alone, not the
        // owner.
        if (Validator.isEmpty(userName)) {
            return null;
        }
        return store.queryFirst(FamilyMember.class, "[Name]=" + DatabaseUtils.sqlEscapeString(userName));
    }

    public static boolean replaceFamilyMembers(List<FamilyMember> familyMembers) {
        // Every row with a positive id is removed before the insert, so all owners' members go,
        // not just the session user's. Only the insert result is returned.
        store.deleteWhere(FamilyMember.class, "[id]>0");
        return store.insertAll(familyMembers);
    }

    public static List<FamilyMember> getFamilyMembers() {
        String username = AuthSession.getUsername();
        String condition = "[Owner]=" + DatabaseUtils.sqlEscapeString(String.valueOf(username));
        return store.queryList(FamilyMember.class, condition);
    }

}
