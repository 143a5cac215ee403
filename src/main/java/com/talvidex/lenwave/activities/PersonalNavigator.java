/*
 * Opens PersonalActivity for the given user, passing only the user's User_UserName as the
 * "user_name" extra.
 */
package com.talvidex.lenwave.activities;

import android.content.Context;
import android.content.Intent;

import com.talvidex.lenwave.entities.UserEntity;

public class PersonalNavigator {
    public static void openPersonalPage(Context context, UserEntity user) {
        Intent intent = new Intent(context, PersonalActivity.class);
        intent.putExtra("user_name", user.User_UserName);
        context.startActivity(intent);
    }
}
