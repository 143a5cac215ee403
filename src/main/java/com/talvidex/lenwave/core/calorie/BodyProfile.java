/*
 * Holds the sex, age, weight and height that CalorieCalculator reads when estimating calories.
 * Instances are built only through the nested Factory, which takes the values from a given family
 * member, else from the user in AuthSession, else from fixed defaults. Age is derived from the
 * stored birth date rather than stored directly.
 */
package com.talvidex.lenwave.core.calorie;

import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.entities.FamilyMember;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.utils.Validator;

public class BodyProfile {

    public int sex;
    public int age;
    public float weight;
    public float height;

    public float getWeight() {
        return weight;
    }

    public float getHeight() {
        return height;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    /**
     * Private, so only the nested Factory creates instances; the fields stay public and can still
     * be changed afterwards.
     */
    private BodyProfile() {}

    public static class Factory {
        /**
         * A null member means the logged-in user; the birth string is parsed and turned into whole
         * years since that date.
         */
        public BodyProfile create(FamilyMember member) {
            BodyProfile bodyProfile = new BodyProfile();
            if (member != null) {
                bodyProfile.weight = member.getWeight();
                bodyProfile.height = member.getHeight();
                bodyProfile.age = DateUtils.yearsSince(Validator.parseDate(member.getBirth()));
                bodyProfile.sex = member.getSex();
            } else {
                UserEntity entity = AuthSession.getUser();
                if (entity != null) {
                    bodyProfile.weight = entity.getUser_Weight();
                    bodyProfile.height = entity.getUser_Height();
                    bodyProfile.age = DateUtils.yearsSince(Validator.parseDate(entity.getUser_Birth()));
                    bodyProfile.sex = entity.getUser_Sex();
                } else {
                    // Used when there is neither a member nor a logged-in user, so the calculators
                    // always receive filled-in values.
                    bodyProfile.weight = 70f;
                    bodyProfile.height = 170f;
                    bodyProfile.age = 18;
                    bodyProfile.sex = 1;
                }
            }

            return bodyProfile;
        }
    }
}
