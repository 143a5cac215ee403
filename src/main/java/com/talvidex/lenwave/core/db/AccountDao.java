/*
 * Keeps at most one stored user record per user name and one authentication ticket per username.
 * It does this by deleting matching rows before inserting fresh ones, all through a single shared
 * sport-database accessor. Lookups return null when nothing matches or the query fails.
 */
package com.talvidex.lenwave.core.db;

import android.database.DatabaseUtils;

import com.talvidex.lenwave.core.auth.AuthTicket;
import com.talvidex.lenwave.core.db.access.DbAccessor;
import com.talvidex.lenwave.core.db.access.SportDb;
import com.talvidex.lenwave.entities.UserEntity;

/**
 * Data access for stored user records and authentication tickets.
 */
public class AccountDao {

    private static final DbAccessor dao = new SportDb();

    /**
     * String.valueOf turns null into the text null, so a null name is matched as the quoted
     * literal 'null' rather than as SQL NULL.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public static boolean saveUser(UserEntity user) {
        if (user == null) return false;
        String userName = user.getUser_UserName();
        dao.deleteWhere(UserEntity.class, "[User_UserName]=" + quote(userName));
        // Zeroing the id makes saveOrUpdate insert a new row instead of updating the row just
        // deleted.
        user.setId(0);
        return dao.saveOrUpdate(user);
    }

    public static boolean saveTicket(AuthTicket ticket) {
        if (ticket == null) return false;
        String username = ticket.Username;
        dao.deleteWhere(AuthTicket.class, "[Username]=" + quote(username));
        ticket.setId(0);
        return dao.saveOrUpdate(ticket);
    }

    public static boolean clear() {
        // Deletes all stored tickets
        return dao.deleteWhere(AuthTicket.class, "[Id]>0");
    }

    public static AuthTicket getLatestTicket() {
        return dao.queryFirst(AuthTicket.class, "[Id]>0", "[Id] desc limit 1");
    }

    public static UserEntity findUserByName(String userName) {
        return dao.queryFirst(UserEntity.class, "[User_UserName]=" + quote(userName));
    }
}
