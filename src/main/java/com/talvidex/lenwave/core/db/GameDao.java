/*
 * Saves and reads games in the Bluetooth database, scoped to the session user from AuthSession.
 * saveGame looks the game up by match id and either saves it or updates the existing row's
 * columns, so repeated saves for one match update that row instead of adding another.
 */
package com.talvidex.lenwave.core.db;

import android.database.DatabaseUtils;

import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.access.BluetoothDb;
import com.talvidex.lenwave.core.db.access.DbAccessor;
import com.talvidex.lenwave.entities.GameEntity;

import java.util.List;

public class GameDao extends BluetoothDb {
    private static final DbAccessor store = new BluetoothDb();

    public static void saveGame(GameEntity game) {
        if (game == null) {
            return;
        }
        // The user name is set before the lookup and the write, so the stored row belongs to the
        // current session user.
        game.setUserName(AuthSession.getUsername());
        GameEntity gameFromDB = getGameByMatch(game.getMatchId());
        if (gameFromDB == null) {
            store.saveOrUpdate(game);
        } else {
            store.updateColumns(game, "userName = " + DatabaseUtils.sqlEscapeString(String.valueOf(AuthSession.getUsername())) + " and matchId=" + game.getMatchId());
        }
    }

    public static GameEntity getLatestGame() {
        // The row with the highest id is taken as the latest game. Returns null when the user has
        // none.
        List<GameEntity> list = store.queryListOrdered(
                GameEntity.class,
                "userName = " + DatabaseUtils.sqlEscapeString(String.valueOf(AuthSession.getUsername())),
                " [id] desc");
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public static GameEntity getGameByMatch(int matchId) {
        // Returns the first row for this user and match id, or null when there is none.
        List<GameEntity> list = store.queryList(
                GameEntity.class,
                "userName = " + DatabaseUtils.sqlEscapeString(String.valueOf(AuthSession.getUsername())) + " and matchId=" + matchId);
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }
}
